package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * Класс для статистики по использованию приложения.
 */
public class UsageStats implements Storable {
    /**
     * Итоговая сумма баллов.
     */
    private int points;

    /**
     * Текущий месяц.
     */
    private int month;
    
    /**
     * Текущий год.
     */
    private int year;
    
    /**
     * Отчеты за прошлые месяцы (не более 12).
     */
    private Vector history;

    /**
     * Статистика по текущему месяцу.
     */
    private MonthlyStats current;

    /**
     * Подпись для обнаружения изменений.
     */
    private long signature = 0;  
   
    /**
     * Счетчик начислений awardForPosition в текущем месяце.
     */
    private int positionBonusCount = 0;

    /**
     * Счетчик начислений awardForPair в текущем месяце.
     */
    private int pairBonusCount = 0;
     
    /**
     * Счетчик начислений awardTick в текущем месяце.
     */
    private int tickBonusCount = 0;
     
    /**
     * Счетчик начислений awardForAction в текущем месяце.
     */
    private int actionBonusCount = 0;
    
    /**
     * Слушатели изменения баллов (StatsListener).
     * */
    private transient Vector listeners;
    
    /**
     * Поколение статистики.
     */
    private short generation;
    
    /**
     * Признак изменения состояния.
     */
    private transient boolean dirty = false;
      
    /**
    * Создает объект с параметрами по умолчанию.
    * 
     */
    public UsageStats() {
        // Calendar.MONTH is zero-based, so January becomes 1.
        final Calendar day = Calendar.getInstance();
        month = day.get(Calendar.MONTH) + 1;
        year = day.get(Calendar.YEAR);
        
        // The capacity matches the 12-report cap kept by startMonth.
        history = new Vector(12);
        current = new MonthlyStats(month, year);
        listeners = new Vector();
        
        // Computed last because it depends on current and points.
        signature = computeSignature();
    }

    /**
     * Читает данные объекта из указанного потока.
     * 
     * @param input Поток для распаковки данных в объект.
     * @throws IOException Ошибки при чтении из потока.
     */
    public void read(final DataInputStream input) throws IOException {
        // write always puts false here followed by a version. True marks the older layout, where
        // the current report comes first and inline.
        final boolean newVersion = input.readBoolean();
        if (!newVersion) {
            final int version = input.readInt();
            points = input.readInt();
            month = input.readInt();
            year = input.readInt();
            // Format 2 and older hold one boolean instead of the four bonus counters, which then
            // keep their values from before the call.
            if(version < 3) {
                input.readBoolean();
            } else {
                pairBonusCount = input.readInt();
                positionBonusCount = input.readInt();
                actionBonusCount = input.readInt();
                tickBonusCount = input.readInt();
            }

            history = (Vector) Serializer.readObject(input);
            current = (MonthlyStats) Serializer.readObject(input);
            signature = input.readLong();
            // Only format 2 and later store the generation. Otherwise a random one is chosen,
            // which also sets dirty.
            if(version > 1) {
                generation = input.readShort();
            } else {
                this.randomizeGeneration();
            }  
        } else {
            current = new MonthlyStats();
            current.read(input);

            month = input.readInt();
            history = (Vector) Serializer.readObject(input);
            signature = input.readLong();
            points = input.readInt();
            year = input.readInt();

            // This layout has no generation, so a random one is chosen and dirty is set.
            this.randomizeGeneration();
        }
    }

    /**
     * Записывает данные объекта в указанный поток.
     * 
     * @param output Выходной поток для записи.
     * @throws IOException Ошибки при записи сериализуемых данных в поток.
    */
    public void write(final DataOutputStream output) throws IOException {
        // The leading false selects the versioned path of read, and version 3 is the only layout
        // written.
        output.writeBoolean(false);
        output.writeInt(3);
        output.writeInt(points);
        output.writeInt(month);
        output.writeInt(year);
        output.writeInt(pairBonusCount);
        output.writeInt(positionBonusCount);
        output.writeInt(actionBonusCount);
        output.writeInt(tickBonusCount);

        Serializer.writeObject(history, output);
        Serializer.writeObject(current, output);
        output.writeLong(signature);
        output.writeShort(generation);
    }

    /**
     * Начинает новый месяц: переносит текущий отчет в историю и сбрасывает счетчики.
     * 
     * @param monthNumber Номер нового месяца. 
     */
    public void startMonth(final int monthNumber) {
        // The year is not changed here; the new report takes the year field as it stands. A year
        // change therefore needs setYear before this call.
        month = monthNumber;
        // History keeps at most 12 reports, oldest at index 0, so the 13th month pushes out the
        // first.
        if (history.size() < 12) {
            history.addElement(current);
        } else {
            // keep at most 12 months: drop the oldest
            history.removeElementAt(0);
            history.addElement(current);
        }

        current = new MonthlyStats(month, year);

        // Monthly award limits start over with the new month.
        pairBonusCount = 0;
        positionBonusCount = 0;
        actionBonusCount = 0;
        tickBonusCount = 0;
        dirty = true;
    }

    /**
     * Добавляет баллы к количеству в отчетном периоде.
     * 
     * @param value Баллы, подлежащие добавлению в сумму.
     */
    public void addPoints(final int value) {
        // Zero is ignored entirely: no report change, no listener call and no dirty flag.
        if (value == 0) {
            return;
        }

        current.addToTotal(value);
        points += value;
        notifyListeners(value, points);
        dirty = true;
    }
    
    /**
     * Начисляет пользователю 5 баллов, не более 40 раз за месяц.
     * 
     * @return Признак наличия начислений.
     */
    public boolean awardTick() {
        dirty = true;
        int bonusTick = 5;
        // The counter grows on every call. From the 41st call in a month nothing is paid and false
        // is returned, but the report still counts the call.
        tickBonusCount++;

        if(tickBonusCount > 40) {
            bonusTick = 0;
        }

        current.recordIv(bonusTick);
        if(bonusTick > 0) {
            points += bonusTick;
            notifyListeners(bonusTick, points);
            return true;
        }

        return false;
    }
    
    /**
     * Начисляет пользователю бонус в 10 баллов.
     */
    public void awardBonus() {  
        points += 10;
        current.recordSu(10);
        dirty = true;
        notifyListeners(10, points);
    }
    
    /**
     * Начисляет пользователю 10 баллов, не более двух раз за месяц.
     * 
     * @param coordinates источник добавок для отчета
     * 
     * @return число начисленных пользователю баллов.
     */
    public int awardForPosition(final Coordinates coordinates) {
        dirty = true;
        int add = 10;
        positionBonusCount++;

        // From the third call in a month the award is 0, but the report still adds the coordinate
        // sums and counts the call. coordinates must not be null.
        if(positionBonusCount > 2) {
            add = 0;
        }

        current.recordAb(coordinates.getCuDelta(), coordinates.getAbcDelta(), add);
        if(add > 0) {
            points += add;
            notifyListeners(add, points);
        }
        return add;
    }

    /**
     * Начисляет пользователю 10 баллов, не более двух раз за месяц.
     * 
     * @param crDelta добавка к сумме CR отчета
     * @param arcDelta добавка к сумме ARC отчета
     * 
     * @return число начисленных пользователю баллов.
     * 
     */
    public int awardForPair(final int crDelta, final int arcDelta) {
        dirty = true;
        pairBonusCount++;

        int add = 10;
        // Same two-per-month limit. crDelta and arcDelta go to the report even when no points are
        // paid.
        if(pairBonusCount > 2) {
            add = 0;
        }        
        current.recordAr(crDelta, arcDelta, add);
        if(add > 0) {
            points += add;
            notifyListeners(add, points);
        }
        return add;
    }    

    /**
     * Начисляет пользователю 10 баллов, не более четырех раз за месяц.
     * 
     * @return число начисленных пользователю баллов.
     * 
     */
    public int awardForAction() {
        dirty = true;
        actionBonusCount++;

        int add = 10;
        // From the fifth call in a month nothing is paid, but the FU counter still grows.
        if(actionBonusCount > 4) {
            add = 0;
        }
        
        current.recordFu(add);
        
        if(add > 0) {
            points += add;
            notifyListeners(add, points);
        }
        
        return add;
    }

    /**
     * Устанавливает начальное значение баллов, если оно еще не задано.
     * 
     * @param value - новые баллы
     */
    public void initPoints(final int value) {
        // Points are set only while they are zero, and listeners get the whole value as the
        // increment.
        if(points != 0) {
            return;
        }

        points = value;
        notifyListeners(points, points);
        dirty = true;
    }
    
    /**
     * Добавляет корректировку к баллам.
     * 
     * @param value значение корректировки.
     */
    public void addAdjustment(final int value) {
        // The value may be negative. There is no zero check, so listeners are called even for 0.
        points += value;
        current.recordCc(value);
        notifyListeners(value, points);
        dirty = true;
    }
    
    /**
     * Проверяет, совпадает ли текущая подпись с сохраненной.
     * 
     * @return <b>true</b> - подпись не изменилась.
     *      
     */
    public boolean isUnchanged() {
        // Compares with the signature from the constructor, from read or from the last
        // updateSignature.
        return (computeSignature() == signature);
    }

    /**
     * Помечает данные как измененные.
     */
    public void markDirty() {
        dirty = true;
    }
    
    /**
     * Обновляет подпись и помечает данные как измененные, если она изменилась. 
     */
    public void updateSignature() {
        final long temp = computeSignature();
        if(temp != signature) {
            signature = temp;
            dirty = true;
        }
    }

    /**
     * Вычисляет подпись состояния по баллам, месяцу и году текущего отчета.
     */
    private final long computeSignature() {
        long total = current.getTotal();
        Enumeration ee = history.elements();
        while(ee.hasMoreElements()) {
            total += ((MonthlyStats) ee.nextElement()).getTotal();
        }

        total = total * current.getMonth() + current.getYear();

        // Example: current total 20, points 100 and month 3 give (20 + 100) * 3 + year = 360 +
        // year. The cast makes the arithmetic long, so the product does not overflow int.
        return ((long) current.getTotal() + this.points) * current.getMonth() + current.getYear();
    }
    
    /**
     * Сообщает слушателям об изменении баллов.
     * 
     * @param inc Количество начисленных пользователю баллов.
     * @param total Текущая сумма баллов.
     */
    public void notifyListeners(final int inc, final int total) {
        // Listeners are called in list order, on the calling thread.
        for (int i = 0; i < listeners.size(); i++) {
            final StatsListener listener = (StatsListener)listeners.elementAt(i);
            listener.onPointsChanged(inc, total);
        }
    }
    
    /**
     * Записывает данные объекта в указанный поток в формате XML.
     * 
     * @param output Выходной поток для записи.
     * @throws IOException Сбои при попытке записи в поток.
     */
    public void writeXml(final OutputStream output) throws IOException {
        final String encoding = EncodingUtil.getEncoding();
        // The s attribute holds the generation. History follows oldest first, and the current
        // month is last.
        final String openPL = "<PL v=\"1\" s=\"";
        final String closePL = "</PL>";
        final String closeS = "\">";
        final int size = history.size();
        output.write(openPL.getBytes(encoding));
        output.write(Integer.toString(generation).getBytes(encoding));
        output.write(closeS.getBytes(encoding));
        
        for (int i = 0; i < size; i++) {
            ((MonthlyStats) history.elementAt(i)).writeXml(output);
        }   
        
        current.writeXml(output);  
        output.write(closePL.getBytes(encoding));        
    }

    /**
     * Сбрасывает статистику и увеличивает поколение.
     * 
     * @return всегда <b>false</b>.
     */
    public synchronized boolean reset() {
        // Only the reports are cleared; points, month, year and the bonus counters stay.
        history.removeAllElements();
        current = new MonthlyStats(month, year);
        // At Short.MAX_VALUE the generation wraps to 1, skipping 0 and negative values.
        if (generation < Short.MAX_VALUE) {
            generation++;
        } else {
            generation = 1;
        }
        dirty = true;
        
        // flush runs while this object's lock is held.
        SaveData.getInstance().flush();
        return false;
    }
    
    /**
     * Проверяет наличие изменений в текущем отчете и в истории.
     * 
     * @return <b>true</b> - если имеются изменения.
     * */
    public boolean hasChanges() {
        if (current.hasChanges()) {
            return true;
        }
        for (int i = 0; i < history.size(); i++) {
            if (((MonthlyStats) history.elementAt(i)).hasChanges()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return <b>true</b> - если состояние изменено.
     */
    public boolean isDirty() {
    	return dirty;
    }
    
    /**
     * Сбрасывает признак изменения состояния.
     */
    public void clearDirty() {
    	dirty = false;
    }
    
    /**
     * @return значение версии.
     */
    public static int getVersion() {
        return 0x05;
    }
    
    /**
     * Возвращает номер месяца.
     * 
     * @return Номер месяца.
     */
    public int getMonth() {
        return month;
    }

    /**
     * Возвращает год.
     *    
     * @return Год.     
     */
    public int getYear() {
        return year;
    }
    
    /**
     * Устанавливает год.
     * 
     * @param y Год.
     */
    public void setYear(final int y) {
        year = y;
        dirty = true;
    }

    /**
     * Устанавливает случайный ненулевой положительный идентификатор поколения.
     */
    public synchronized void randomizeGeneration() {
        // nextInt(0x10000) gives 0 to 65535, and narrowing to short turns the upper half negative.
        // Such a value is negated next (-32768 gives 0), and 0 is bumped to 1.
        this.generation = (short) new Random().nextInt(0x10000);
        if (this.generation < 0) {
            this.generation = (short) (-this.generation & 0x7FFF);
        }
        if (this.generation == 0) {
            this.generation++;
        }
        dirty = true;
    }
}
