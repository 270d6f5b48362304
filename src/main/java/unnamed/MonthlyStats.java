package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Класс для хранения месячных отчетов.
 * */
public class MonthlyStats implements Storable {
    /**
     * Год отчета.
     */
    private int year;
    
    /**
     * Месяц отчета.
     */
    private int month;

    /**
     * Счетчик (тег PM).
     */
    private int modifyCount;
    
    /**
     * Счетчик (тег PR).
     */
    private int printCount;
    
    /**
     * Счетчик (тег PS).
     */
    private int shareCount;
    
    /**
     * Счетчик (тег MA).
     */
    private int maskedCount;
    
    /**
     * Счетчик (тег IV).
     */
    private int ivCount; 
    
    /**
     * Счетчик (тег SP).
     */
    private int spCount; 

    /**
     * Счетчик (тег SU).
     */
    private int suCount; 
    
    /**
     * Общее количество баллов.
     */
    private int total;

    /**
     * Счетчик (тег AB).
     */
    private int abCount;

    /**
     * Сумма (тег ABC).
     */
    private int abcCount;
    
    
    /**
     * Сумма (тег CU).
     */
    private int cuCount; 
    
    /**
     * Значение корректировки (тег CC).
     */
    private int ccCount; 
    
    /**
     * Флаг изменения статистики.
     * */
    private boolean modified = false;
    
    /**
     * Счетчик (тег AR).
     */
    private int arCount;
    
    /**
     * Сумма (тег ARC).
     */    
    private int arcCount;
    
    /**
     * Счетчик (тег FU).
     */    
    private int fuCount; 
    
    /**
     * Сумма (тег CR).
     */    
    private int crCount;

    /**
     * Создает соответствующий объект.
     */
    public MonthlyStats() {
    }
    
    /**
     * Создает соответствующий объект.
     * 
     * @param m Месяц отчета.
     * @param y Год отчета.
     */
    public MonthlyStats(final int m, final int y) {
        // Arguments come month first, then year.
        month = m;
        year = y;
    }
    
    /**
     * Записывает данные объекта в указанный поток в формате XML.
     * 
     * @param output Выходной поток для записи.
     * @throws IOException Сбои при попытке записи в поток.
     */  
    public void writeXml(final OutputStream output) throws IOException {
        final String encoding = EncodingUtil.getEncoding();
        
        final String openP = "<P m=\"";
        final String closeP = "</P>";
        final String yAttr = "\" y=\""; 
        final String PMA = "<PM v=\"";
        final String PMB = "\"/>";
        final String PSA = "<PS v=\"";
        final String PSB = "\"/>";
        final String PRA = "<PR v=\"";
        final String PRB = "\"/>";
        final String MAA = "<MA v=\"";
        final String MAB = "\"/>";
        final String IVA = "<IV v=\"";
        final String IVB = "\"/>";
        final String SPA = "<SP v=\"";
        final String SPB = "\"/>";
        final String SUA = "<SU v=\"";
        final String SUB = "\"/>";
        final String CUA = "<CU v=\"";
        final String CUB = "\"/>";
        final String ABA = "<AB v=\"";
        final String ABB = "\"/>";
        final String ABCA = "<ABC v=\"";
        final String ABCB = "\"/>";
        final String ARCA = "<ARC v=\"";
        final String ARCB = "\"/>";
        final String CCA = "<CC v=\"";
        final String CCB = "\"/>";
        
        final String ARA = "<AR v=\"";
        final String ARB = "\"/>";

        final String CRA = "<CR v=\"";
        final String CRB = "\"/>";
        
        final String FUA = "<FU v=\"";
        final String FUB = "\"/>";

        final String closeTotal = "\">";
        final String totalAttr = "\" t=\"";
        
        // The opening tag carries month, year and total as attributes, e.g. month 3 and total 25
        // give m="3" and t="25".
        output.write(openP.getBytes(encoding));
        output.write(Integer.toString(month).getBytes(encoding));

        output.write(yAttr.getBytes(encoding));
        output.write(Integer.toString(year).getBytes(encoding));

        output.write(totalAttr.getBytes(encoding));
        output.write(Integer.toString(total).getBytes(encoding));
        
        output.write(closeTotal.getBytes(encoding));        

        // Each counter tag is written only when its value is above zero, so zero and negative
        // values leave no tag. The tag order here differs from the field order in write.
        if (modifyCount > 0) {
        	output.write(PMA.getBytes(encoding));
        	output.write(Integer.toString(modifyCount).getBytes(encoding));
        	output.write(PMB.getBytes(encoding));
        }
        
        if(printCount > 0) {
        	output.write(PRA.getBytes(encoding));
        	output.write(Integer.toString(printCount).getBytes(encoding));
        	output.write(PRB.getBytes(encoding));
        }
        
        if (shareCount > 0) {
        	output.write(PSA.getBytes(encoding));
        	output.write(Integer.toString(shareCount).getBytes(encoding));
        	output.write(PSB.getBytes(encoding));
        }
        
        if(maskedCount > 0) {
        	output.write(MAA.getBytes(encoding));
        	output.write(Integer.toString(maskedCount).getBytes(encoding));
        	output.write(MAB.getBytes(encoding));
        }
        
        if(ivCount > 0) {
        	output.write(IVA.getBytes(encoding));
        	output.write(Integer.toString(ivCount).getBytes(encoding));
        	output.write(IVB.getBytes(encoding));
        }
        
        if(spCount > 0) {
        	output.write(SPA.getBytes(encoding));
        	output.write(Integer.toString(spCount).getBytes(encoding));
        	output.write(SPB.getBytes(encoding));
        }
        
        if(suCount > 0) {
        	output.write(SUA.getBytes(encoding));
        	output.write(Integer.toString(suCount).getBytes(encoding));
        	output.write(SUB.getBytes(encoding));
        }
        
        if(cuCount > 0) {
        	output.write(CUA.getBytes(encoding));
        	output.write(Integer.toString(cuCount).getBytes(encoding));
        	output.write(CUB.getBytes(encoding));
        }        
           
        if(abCount > 0) {
        	output.write(ABA.getBytes(encoding));
        	output.write(Integer.toString(abCount).getBytes(encoding));
        	output.write(ABB.getBytes(encoding));
        }
        
        if(abcCount > 0) {
        	output.write(ABCA.getBytes(encoding));
        	output.write(Integer.toString(abcCount).getBytes(encoding));
        	output.write(ABCB.getBytes(encoding));
        }
        
        // A negative correction therefore produces no CC tag, though it is already included in t.
        if(ccCount > 0) {
        	output.write(CCA.getBytes(encoding));
        	output.write(Integer.toString(ccCount).getBytes(encoding));
        	output.write(CCB.getBytes(encoding));
        }
        
        if(arCount > 0) {
        	output.write(ARA.getBytes(encoding));
        	output.write(Integer.toString(arCount).getBytes(encoding));
        	output.write(ARB.getBytes(encoding));
        }        
        
        if(arcCount > 0) {
        	output.write(ARCA.getBytes(encoding));
        	output.write(Integer.toString(arcCount).getBytes(encoding));
        	output.write(ARCB.getBytes(encoding));
        }
        
        if(crCount > 0) {
        	output.write(CRA.getBytes(encoding));
        	output.write(Integer.toString(crCount).getBytes(encoding));
        	output.write(CRB.getBytes(encoding));
        }
        
        if(fuCount > 0) {
        	output.write(FUA.getBytes(encoding));
        	output.write(Integer.toString(fuCount).getBytes(encoding));
        	output.write(FUB.getBytes(encoding));
        }
        output.write(closeP.getBytes(encoding));
    }
    
    /**
      Читаем данные из потока.
     * 
     * @param input Входной поток для чтения.
     * @throws IOException Ошибки при чтении данных из потока.
     * */
    public void read(final DataInputStream input) throws IOException {
        // values up to 15 are the month of the old format, larger ones the version
        final int versionOrMonth = input.readInt();
        // Versions must stay above 15 so a stored version is never taken for a month number; write
        // uses 22.
        if(versionOrMonth > 15) {
            year = input.readInt();
            month = input.readInt();
            modifyCount = input.readInt();
            printCount = input.readInt();
            shareCount = input.readInt();
            maskedCount = input.readInt();
            ivCount = input.readInt();
            // Formats 16 to 20 hold one more int at this position, which is read and discarded.
            if(versionOrMonth < 21) {
                input.readInt();
            }
            spCount = input.readInt();
            suCount = input.readInt();            
            abCount = input.readInt();
            cuCount = input.readInt();
            ccCount = input.readInt();
            total = input.readInt();  
           // Format 21 added the FU, AR and CR counters, and 22 added the modified flag and the
           // ABC and ARC sums. Older records keep zero and false for them.
           if(versionOrMonth >= 21) {
        	   fuCount = input.readInt();  
	           arCount = input.readInt();  
	           crCount = input.readInt();  
	           if(versionOrMonth >= 22) {
	    		   modified = input.readBoolean(); 
	    		   abcCount = input.readInt(); 
	    		   arcCount = input.readInt(); 	        	   
	           }
           }
        } else {
            // The old format lists fields in another order, has two unused ints and ends with the
            // year. SU, AB, CU, CC, FU, AR, CR, ABC and ARC stay zero.
            month = versionOrMonth;
            ivCount = input.readInt();
            input.readInt();
            modifyCount = input.readInt();
            maskedCount = input.readInt();
            printCount = input.readInt();
            shareCount = input.readInt();
            spCount = input.readInt();
            input.readInt();
            total = input.readInt();

            year = input.readInt();
        }
    }

    /** 
      Записываем данные в поток для сохранения.
     * 
     * @param out Выходной поток для записи.
     * @throws IOException Исключительные ситуации ввода/вывода.
     * */
    public void write(final DataOutputStream out) throws IOException {
    	// Writes the layout read by the versionOrMonth >= 22 path. The field order here and there
    	// must stay the same, and a new version must be larger than 22.
    	final int version = 22;
        out.writeInt(version);
        out.writeInt(year);
        out.writeInt(month);
        out.writeInt(modifyCount);
        out.writeInt(printCount);
        out.writeInt(shareCount);
        out.writeInt(maskedCount);
        out.writeInt(ivCount);
        out.writeInt(spCount);
        out.writeInt(suCount);
        out.writeInt(abCount);
        out.writeInt(cuCount);
        out.writeInt(ccCount);
        out.writeInt(total);
        
        out.writeInt(fuCount);
        out.writeInt(arCount);
        out.writeInt(crCount);
        // The modified flag is persisted, so hasChanges still reports a month changed by AB, AR or
        // FU after reload.
        out.writeBoolean(modified);
        out.writeInt(abcCount);
        out.writeInt(arcCount);
    }
    
    /**
     * Фиксирует в отчете корректировку.
     * 
     * @param delta Значение корректировки, добавляемое к общей сумме.
     */
    public void recordCc(final int delta) {
        ccCount = delta;
        total += delta;
    }
    
    /**
     * Увеличивает счетчик SU и общую сумму.
     * 
     * @param delta Баллы, добавляемые к общей сумме.
     */
    public void recordSu(final int delta) {
         // SU grows by one per call whatever the delta, and modified is not set.
         ++suCount;
         total += delta;
     }

    /**
     * Фиксирует в отчете начисление AB.
     * 
     * @param cuDelta Добавка к сумме CU.
     * @param abcDelta Добавка к сумме ABC.
     * @param totalDelta Баллы, добавляемые к общей сумме.
     */
    public void recordAb(final int cuDelta, final int abcDelta, final int totalDelta) {
    	cuCount += cuDelta;
        // The AB count grows on every call, including calls that add no points.
        ++abCount;
        abcCount += abcDelta;
        total += totalDelta;
        // The AB, AR and FU record methods set modified, so the month counts as changed even with
        // a zero total.
        modified = true;
    }
    
    /**
     * Фиксирует в отчете начисление AR.
     * 
     * @param crDelta Добавка к сумме CR.
     * @param arcDelta Добавка к сумме ARC.
     * @param totalDelta Баллы, добавляемые к общей сумме.
     */
    public void recordAr(final int crDelta, final int arcDelta, final int totalDelta) {
        crCount += crDelta;
        // Like AB, the AR count grows even when totalDelta is zero.
        ++arCount;
        arcCount += arcDelta;
        total += totalDelta;
        modified = true;
     }
    
    /**
     * Увеличивает счетчик FU и общую сумму.
     * 
     * @param delta Баллы, добавляемые к общей сумме.
     */
    public void recordFu(final int delta) {
        ++fuCount;
        total += delta;                
        modified = true;
     }
    
    /**
     * Увеличивает счетчик IV и общую сумму.
     * 
     * @param delta Баллы, добавляемые к общей сумме.
     */
    public void recordIv(final int delta) {
        // IV also counts calls that award nothing; modified is not set here.
        ivCount++;
        total += delta;
    }
    
    /**
     * Увеличивает общую сумму баллов.
     * 
     * @param delta Баллы, добавляемые к общей сумме.
     */
    public void addToTotal(final int delta) {
        total += delta;
    }
    
    /**
     * Возвращает текущую сумму отчета.
     * 
     * @return Сумма баллов.
     */
    public int getTotal() {
        return total;
    }
    
    /**
     * Проверяет наличие изменений в отчете.
     * 
     * @return Признак наличия изменений.
     */
    public boolean hasChanges() {
        // A month whose total is zero or negative counts as changed only if an AB, AR or FU record
        // set modified, or a stored flag was read.
        return total > 0 || modified;
    }
    
    /**
     * Возвращает значение месяца отчета.
     * 
     * @return Значение месяца отчета.
     */
    public int getMonth() {
        return month;
    }
    
    /**
     * Возвращает год отчета.
     * 
     * @return Значение года отчета.
     */    
    public int getYear() {
        return year;
    }
}
