package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Объект - в частности, запись для хранения пароля. 
 */
public class PasswordItem implements Storable {
    /**
     * ИД записи в БД.
     */
    private int id = -1;
    
    /**
     * Тип записи.
     */
    private int type = -1;
    
    /**
     * Признак изменения записи.
     */
    private boolean modified = false;
    
    /**
     * Имя записи.
     */
    private String name = "";

    /**
     * Пароль.
     */
    private String password = "";

    /**
     * Описание.
     */
    private String notes = "";

    /**
     * Категория.
     */
    private String category = "";
    
    /**
     * Сохраняемая категория.
     */
    private String savedCategory = "";

    /**
     * Сохраняемое имя.
     */
    private String savedName = "";
    
    /**
     * Оценка надежности пароля.
     */
    private float score = 0;

    /**
     * Тэг.
     */
    private String tag = "";

    /**
     * Признак заполнения полей объекта из БД.
     */
    private transient boolean loaded = false;

    /**
     * Время последнего изменения.
     */
    private Calendar modifiedTime;
    
    /**
     * Дополнительная строка.
     */
    private String subtitle = "";
    
    /**
     * Ссылка.
     */
    private String url = "";
    
    /**
     * Срок действия.
     */
    private int lifetime = -1;
    
    /**
     * Признак экспорта записи без пароля.
     */
    private boolean masked = false;
    
    /**
     * Признак избранной записи.
     */
    private boolean favorite = false;
    
    /**
     * Признак локальной записи (экспортируется тегом LO).
     */
    private boolean localOnly = false;
    
    /**
     * Создает объект с параметрами по умолчанию.
     */
    public PasswordItem() {
    }

    /**
     * Устанавливает тип записи.
     * 
     * @param type
     *            Тип записи.
     */
    public void setType(final int type) {
        this.type = type;
        modified = true;
    }

    /**
     * Устанавливает время действия пароля.
     * 
     * @param lifetime
     *            Время действия пароля.
     * 
     */
    public void setLifetime(final int lifetime) {
        this.lifetime = lifetime;
        modified = true;
    }
    
    /**
     * Устанавливает ИД записи.
     * 
     * @param recordId
     *            ИД записи в БД.
     */
    public void setId(final int recordId) {
        // Changing the id counts as a modification.
        id = recordId;
        modified = true;
    }

    /**
     * Получает ИД записи.
     * 
     * @return ИД записи в БД.
     */
    public int getId() {
        return id;
    }

    /**
     * Получает тип записи.
     * 
     * @return Тип записи.
     */
    public int getType() {
        return type;
    }

    /**
     * Проверяет запись на предмет изменений в полях объекта.
     * 
     * @return Признак наличия изменений (<b>true</b> - запись изменена).
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Сбрасывает признак изменения записи.
     */
    public void clearModified() {
        modified = false;
    }

    /**
     * Читает данные объекта из указанного потока.
     * 
     * @param input
     *            Входной поток для распаковки данных в объект.
     * @throws IOException
     *             Ошибки при чтении из потока.
     */
    public void read(final DataInputStream input) throws IOException {
        // The first int is either a bare record id (format 0) or a format number with the 0x800000
        // flag bit set. In the second case the id follows as the next int.
        int version;
        int id = input.readInt();
        if ((id & 0x800000) != 0x800000) {// without the flag bit the int is the id itself
            version = 0;
            this.id = id;
        } else {
            // Only 0x800000 to 0x800006 are understood. Anything newer returns here with the rest
            // of the record unread, and loaded stays false.
            if (id > 0x800006) {
                // unsupported newer version
                return;
            }
            // Clearing the flag bit leaves the format number, e.g. 0x800005 gives version 5.
            id &= ~0x800000;
            version = id;
            this.id=input.readInt();
        }
        // Type is stored as a short, so only values in short range survive a write and read.
        type = input.readShort();
        // Fields dropped in formats 5 and 6 are still read and discarded, so the fields after them
        // stay aligned.
        if (version < 5) {
            input.readUTF();
        }
        if (version < 6) {
            input.readUTF();
        }
        name = input.readUTF();

        if (version < 5) {
            input.readUTF();
        }

        // Before format 5 the category was one byte, where -1 means no category. Other bytes
        // become their unsigned decimal string, e.g. byte -56 gives "200".
        if (version < 5) {
        	byte categoryId = input.readByte();
        	if (categoryId != -1) {
        		category = Integer.toString(categoryId & 0xff);
        	}
        } else {
        	category = input.readUTF();
        }

        if (version < 5) {
            input.readUTF();
        }

        // Format 0 and 1 records carry no password, notes or tag, so these keep their empty
        // defaults.
        if (version >= 2) {
            password = input.readUTF();
            notes = input.readUTF();
            if (version < 5) {
	            input.readByte();
	            input.readByte();
	            input.readByte();
            }
        }

        // Format 0 stores no score, so such records get 0.82.
        if (version >= 1) {
            score = input.readFloat();
        } else {
            score = 0.82f;
        }

        if (version >= 2) {
            tag = input.readUTF();
        }
        
        // Format 3 added subtitle, url, lifetime and modification time. Format 4 and 5 records
        // still hold the boolean skipped below.
        if (version >= 3) {
            if (version < 5) {
            	input.readBoolean();
            }
          if (version < 6) {
          	input.readBoolean();
          }
            subtitle = input.readUTF();
            url = input.readUTF();
            lifetime = input.readShort();
            modifiedTime = (Calendar) Serializer.readObject(input);
        } else {
            lifetime = App.getDefaultLifetime();
            touchModifiedTime();
        }

        // Format 4 added the favorite flag; older records stay not favorite.
        if (version >= 4) {
            favorite = input.readBoolean();
        }

        // Reached only when the whole record was read, never on the early return for newer
        // formats.
        loaded = true;
    }

    /**
     * Записывает данные объекта в указанный поток.
     * 
     * @param output
     *            Выходной поток для записи.
     * @throws IOException
     *             Ошибки при записи сериализуемых данных в поток.
     */
    public void write(final DataOutputStream output) throws IOException {
        // Always writes format 6. The field order below must match the format 6 path of read
        // exactly.
        output.writeInt(0x800006);// flag bit with format version

        output.writeInt(id);

        output.writeShort(type);

        output.writeUTF(name);
        
        output.writeUTF(category);

        output.writeUTF(password);

        output.writeUTF(notes);

        output.writeFloat(score);

        output.writeUTF(tag);

        output.writeUTF(subtitle);

        output.writeUTF(url);
        
        // Lifetime is kept in 16 bits; values outside the short range come back altered after
        // read.
        output.writeShort(lifetime);

        Serializer.writeObject(modifiedTime,output);
        
        // masked, localOnly, savedName and savedCategory are not part of the binary record.
        output.writeBoolean(favorite);        
    }

    /**
     * Задает название записи.
     * 
     * @param value
     *            Новое имя записи.
     */
    public void setName(final String value) {
        // Null and unchanged values are ignored, so modified only turns on for a real change.
        if ((value != null) && !value.equals(name)) {
            name = value;
            modified = true;
        }
    }

    /**
     * Получает название записи.
     * 
     * @return Имя записи.
     */
    public String getName() {
        return name;
    }

    /**
     * Задает пароль.
     * 
     * @param value
     *            Новый пароль.
     */
    public void setPassword(final String value) {
        if ((value != null) && !value.equals(password)) {
            password = value;
            modified = true;
        }
    }

    /**
     * Возвращает пароль.
     * 
     * @return Пароль.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Устанавливает примечание.
     * 
     * @param value
     *            Новое примечание.
     */
    public void setNotes(final String value) {
        if ((value != null) && !value.equals(notes)) {
            notes = value;
            modified = true;
        }
    }

    /**
     * Возвращает примечание.
     * 
     * @return Примечание.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Задает категорию.
     * 
     * @param value
     *            Новое значение категории.
     */
    public void setCategory(final String value) {
        if ((value != null) && !value.equals(category)) {
            category = value;
            modified = true;
        }
    }

    /**
     * Возвращает категорию.
     * 
     * @return Значение категории.
     */
    public String getCategory() {
        return category;
    }

    /**
     * Задает оценку надежности пароля.
     * 
     * @param value
     *            Значение оценки надежности.
     */
    public void setScore(final float value) {
        if (value != score) {
            score = value;
            modified = true;
        }
    }

    /**
     * Возвращает оценку надежности пароля.
     * 
     * @return Значение оценки надежности.
     */
    public float getScore() {
        return score;
    }

    /**
     * Задает значение тега.
     * 
     * @param value
     *            Новое значение.
     */
    public void setTag(final String value) {
        if (!tag.equals(value)) {
            tag = value;
            modified = true;
        }
    }

    /**
     * Возращает значение тэга.
     * 
     * @return Значение тэга.
     */
    public String getTag() {
        return tag;
    }

    /**
     * Записывает данные объекта в указанный поток в формате XML.
     * 
     * @param output
     *            Выходной поток для записи.
     * @throws IOException
     *             Сбои при попытке записи в поток.
     */
    public void writeXml(final OutputStream output) throws IOException {
        final String encoding = EncodingUtil.getEncoding();
        final String openCI = "<CI v=\"5\">";
        final String closeCI = "</CI>";
        final String openPW = "<PW>";
        final String closePW = "</PW>";
        final String openN = "<N>";
        final String closeN = "</N>";
        final String openC = "<C>";
        final String closeC = "</C>";
        final String openPB = "<PB>";
        final String closePB = "</PB>";
        final String openPM = "<PM>";
        final String closePM = "</PM>";
        final String openPV = "<PV>";
        final String closePV = "</PV>";
        final String openPA = "<PA>";
        final String closePA = "</PA>";
        final String openCA = "<CA>";
        final String closeCA = "</CA>";
        final String emptyMPW = "<MPW/>";
        final String emptyLO = "<LO/>";
        
        
        // Masked output carries only the name plus an empty MPW marker, never the password.
        if (!masked) {
            output.write(openCI.getBytes(encoding));
            // The LO marker is written only for a local record that has no database id yet (id
            // -1).
            if (id == -1 && localOnly) {
            	output.write(emptyLO.getBytes(encoding));
            }
            
            output.write(openPW.getBytes(encoding));
            output.write(StringUtil.escapeXml(password).getBytes(encoding));
            output.write(closePW.getBytes(encoding));
            output.write(openN.getBytes(encoding));
            output.write(StringUtil.escapeXml(name).getBytes(encoding));
            output.write(closeN.getBytes(encoding));
            output.write(openC.getBytes(encoding));
            output.write(StringUtil.escapeXml(category).getBytes(encoding));
            output.write(closeC.getBytes(encoding));
            
            output.write(openPV.getBytes(encoding));
            // Numbers are written as decimal text, e.g. score 0.82f as "0.82".
            output.write(Float.toString(score).getBytes(encoding));
            output.write(closePV.getBytes(encoding));
            
            output.write(openPB.getBytes(encoding));
            output.write(StringUtil.escapeXml(subtitle).getBytes(encoding));
            output.write(closePB.getBytes(encoding));
            
            output.write(openPM.getBytes(encoding));
            output.write(StringUtil.escapeXml(url).getBytes(encoding));
            output.write(closePM.getBytes(encoding));
            
            output.write(openPA.getBytes(encoding));
            output.write(Integer.toString(type).getBytes(encoding));
            output.write(closePA.getBytes(encoding));
        
            output.write(openCA.getBytes(encoding));
            output.write(Integer.toString(lifetime).getBytes(encoding));
            output.write(closeCA.getBytes(encoding));

            output.write(closeCI.getBytes(encoding));
        } else {
            output.write(openCI.getBytes(encoding));
            // записываем только название
            output.write(openN.getBytes(encoding));
            output.write(StringUtil.escapeXml(name).getBytes(encoding));
            output.write(closeN.getBytes(encoding));
            
            // назначаем метку, что пароль замаскирован
            output.write(emptyMPW.getBytes(encoding));
            output.write(closeCI.getBytes(encoding));
            // Masking applies to one XML write only. The next call writes the full record unless
            // setMasked is called again.
            masked = false;
        }
    }

    /**
     * Проверяет запись на предмет заполнения полей прочитанными из БД значениями.
     * 
     * @return <b>true</b> - загружена из БД.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Устанавливает признак прочитанности записи из БД.
     * 
     * @param loaded
     *            Признак того, загружена ли запись из БД (<b>true</b> - записи загружена).
     */
    public void setLoaded(final boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Возвращает время последнего изменения.
     * 
     * @return Время последнего изменения.
     */
    public Calendar getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Обновляет время последнего изменения записи.
     */
    public void touchModifiedTime() {
        // Every call marks the record modified, including the call made by read for formats older
        // than 3.
        modifiedTime = Calendar.getInstance();
        modified = true;
    }

    /**
     * Устанавливает текущее значение дополнительной строки для объекта.
     * 
     * @param value
     *            Текущее значение дополнительной строки.
     */
    public void setSubtitle(final String value) {
        // Marks modified on every call, even when the value is the same.
        subtitle = value;
        modified = true;
    }

    /**
     * Возвращает текущее значение ссылки.
     * 
     * @return Текущее значение ссылки.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Устанавливает новое значение ссылки.
     * 
     * @param value
     *            Новое значение ссылки.
     */
    public void setUrl(final String value) {
        // Like setSubtitle, this marks modified without comparing values.
        url = value;
        modified = true;
    }

    /**
     * Устанавливает признак маскирования пароля для записи. Действует на одну запись в XML.
     * 
     * @param m
     *            Признак маскирования пароля.
     */
    public void setMasked(final boolean m) {
        masked = m;
    }

    /**
     * Проверяет принадлежность записи к числу избранных.
     * 
     * @return Признак принадлежности к избранным.
     */
    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Устанавливает признак избранной записи.
     * 
     * @param value
     *            Признак избранной записи.
     */
    public void setFavorite(final boolean value) {
        if (favorite != value) {
            favorite = value;
            modified = true;
        }
    }

    /**
     * Сохраняет имя и категорию записи для последующего восстановления.
     */
    public void saveBackup() {
        // Only name and category are kept; calling this again overwrites the previous backup.
        savedCategory = category;
        savedName = name;
    }

    /**
     * Восстанавливает сохраненные имя и категорию записи.
     */
    public void restoreBackup() {
        // Without a prior saveBackup this restores empty strings. The record is marked modified
        // even when nothing differs.
        name = savedName;
        category = savedCategory;
        modified = true;
    }

    /**
     * Устанавливает признак локальной записи.
     * 
     * @param value
     *            <b>true</b> - запись локальная.
     */
    public void setLocalOnly(final boolean value) {
        // Does not mark modified. The flag only affects XML export and is not stored by write.
        localOnly = value;
    }
}
