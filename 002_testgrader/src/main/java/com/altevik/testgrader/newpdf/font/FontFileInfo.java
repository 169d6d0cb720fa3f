/*
 * An immutable record of one font file's metadata: its path, modification time, names, weight,
 * italic angle, and italic and fixed-pitch flags. FontFileInfoBuilder produces these records.
 * Records are compared by value: equals and hashCode both cover all nine fields, so two records
 * match only when every attribute, timestamp included, is the same.
 */
package com.altevik.testgrader.newpdf.font;

import java.io.File;

import org.apache.commons.lang3.time.DateFormatUtils;

public final class FontFileInfo
{

    /**
     * This is the file as given to the builder. The scanner passes an absolute path, and its file
     * map uses the same absolute path as the key.
     */
    private final File file;
    /**
     * Milliseconds since the epoch, as File.lastModified reports them. The scanner compares this
     * value with the file's current one to decide whether to parse the file again.
     */
    private final long lastModified;
    private final String name;
    private final String family;
    private final String subFamily;
    /**
     * This is the OS/2 weight class; without that table it is 700 or 400 from the head table's
     * bold bit, or 400 when neither table exists.
     */
    private final int weight;
    private final float italicAngle;
    private final boolean italic;
    private final boolean fixedPitch;

    public FontFileInfo(
           File source,
           long mod, 
           String name, 
           String family,
           String subFamily, 
           int weight,
           float angle, 
           boolean italic, 
           boolean fixed
    ) { 
       this.file = source;
       this.lastModified = mod;
       this.name = name;
       this.family = family;
       this.subFamily = subFamily;
       this.weight = weight;
       this.italicAngle = angle;
       this.italic = italic;
       this.fixedPitch = fixed;
    }

    public final File getFile()
    {
       return this.file;
    }

    public final long getLastModified() 
    {
       return this.lastModified;
    }

    public final String getName() 
    {
       return this.name;
    }

    public final String getFamily() 
    {
       return this.family;
    }

    public final String getSubFamily() 
    {
       return this.subFamily;
    }

    public final int getWeight()
    {
       return this.weight;
    }

    public final float getItalicAngle()
    {
       return this.italicAngle;
    }

    public final boolean isItalic() 
    {
       return this.italic;
    }

    public final boolean isFixedPitch()
    {
       return this.fixedPitch;
    }

    @Override
    public final int hashCode()
    {
       // Standard 31-multiplier combination over the same fields that equals compares, with null
       // strings and a null file counted as 0, so equal objects get equal hashes.
       int result = 1;
       result = 31 * result + (
          this.family == null ? 0 : this.family.hashCode()
       );

       result = 31 * result + (
          this.file == null ? 0 : this.file.hashCode()
       );

       // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
       result = 31 * result + (
          this.fixedPitch ? 1231 : 1237
       );

       result = 31 * result + (
          this.italic ? 1231 : 1237
       );

       // Hashing the float's bit pattern keeps hashCode consistent with the floatToIntBits test in
       // equals.
       result = 31 * result + 
          Float.floatToIntBits(this.italicAngle);

       // Folds the high 32 bits into the low ones, as Long.hashCode does.
       result = 31 * result + (int)(
          this.lastModified ^ this.lastModified >>> 32
       );

       result = 31 * result + (
          this.name == null ? 0 : this.name.hashCode()
       );

       result = 31 * result + (
          this.subFamily == null ? 0 : this.subFamily.hashCode()
       );

       result = 31 * result + this.weight;
       return result;
    }

    @Override
    public final boolean equals(Object o)
    {
       if (this == o) {
          return true;
       }
       if (o == null) {
          return false;
       }
       // Uses an exact class comparison, so only FontFileInfo instances can be equal.
       if (getClass() != o.getClass()) {
          return false;
       }

        // cast from Object -> FontFileInfo
        FontFileInfo ffi = (FontFileInfo) o;
        if (this.family == null)
        {
          if (ffi.family != null) {
            return false;
          }
        } 
        else if (!this.family.equals(ffi.family)) {
          return false;
        }
    
        if (this.file == null)
        {
           if (ffi.file != null) {
             return false;
           }
        }
        else if (!this.file.equals(ffi.file)) {
          return false;
        }
    
        if (this.fixedPitch != ffi.fixedPitch) {
          return false;
        }
    
        if (this.italic != ffi.italic) {
          return false;
        }
    
        // Comparing bit patterns makes NaN equal to NaN and 0.0f unequal to -0.0f, unlike ==.
        if (Float.floatToIntBits(this
                                        .italicAngle) != 
            Float.floatToIntBits(ffi.italicAngle)) {
          return false;
        }
    
        if (this.lastModified != ffi.lastModified) {
          return false;
        }
    
        if (this.name == null)
        {
           if (ffi.name != null)
           {
              return false;
           }
        }
        else if (!this.name.equals(ffi.name)) {
           return false;
        }
    
        if (this.subFamily == null)
        {
           if (ffi.subFamily != null)
           {
              return false;
           }
       }
       else if (!this.subFamily.equals(ffi.subFamily)) {
          return false;
       }
    
       if (this.weight != ffi.weight) {
          return false;
       }
    
       return true;
    }

    @Override
    public final String toString() 
    {
        StringBuilder sb = new StringBuilder();
        // Formats the timestamp as an ISO 8601 date only, in the default time zone, so the time of
        // day does not appear.
        String lastModifiedStr = DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT.format(this.lastModified);
        sb.append("FontFileInfo [file="); 
        sb.append(this.file);
        sb.append(", lastModified="); 
        sb.append(lastModifiedStr);
        sb.append(", name="); 
        sb.append(this.name);
        sb.append(", family="); 
        sb.append(this.family);
        sb.append(", subFamily="); 
        sb.append(this.subFamily);
        sb.append(", weight="); 
        sb.append(this.weight);
        sb.append(", italicAngle="); 
        sb.append(this.italicAngle);
        sb.append(", isItalic="); 
        sb.append(this.italic);
        sb.append(", isFixedPitch="); 
        sb.append(this.fixedPitch);
        sb.append("]");
        return sb.toString();
    }
}
