/*
 * Collects font attributes through chained setters, each returning the builder itself, and turns
 * them into a FontFileInfo with build. Fields that are never set keep the Java defaults of null, 0
 * and false.
 */
package com.altevik.testgrader.newpdf.font;

import java.io.File;

public final class FontFileInfoBuilder
{

    private	 File file;
    /**
     * A value of zero or below counts as unset when build runs.
     */
    private	 long lastModified;
    private	 String name;
    private	 String family;
    private	 String subFamily;
    private	 int weight;
    private	 float italicAngle;
    private	 boolean italic;
    private	 boolean fixedPitch;

    public final FontFileInfoBuilder setFile(File source) 
    {
       this.file = source;
       return this;
    }

    public final FontFileInfoBuilder setLastModified(long lastMod)
    {
       this.lastModified = lastMod;
       return this;
    }

    public final FontFileInfoBuilder setName(String name) 
    {
       this.name = name;
       return this;
    }

    public final FontFileInfoBuilder setFamily(String family) 
    {
       this.family = family;
       return this;
    }

    public final FontFileInfoBuilder setSubFamily(String subFamily) 
    {
       this.subFamily = subFamily;
       return this;
    }

    public final FontFileInfoBuilder setWeight(int weight) 
    {
       this.weight = weight;
       return this;
    }

    public final FontFileInfoBuilder setItalicAngle(float angle) 
    {
       this.italicAngle = angle;
       return this;
    }

    public final FontFileInfoBuilder setItalic(boolean italic)
    {
       this.italic = italic;
       return this;
    }

    public final FontFileInfoBuilder setFixedPitch(boolean fixed)
    {
       this.fixedPitch = fixed;
       return this;
    }

    /**
     * Only a positive lastModified counts as set; otherwise file must be non-null, and
     * File.lastModified gives 0 for a missing file. The builder is not cleared, so repeated builds
     * reuse the same values.
     */
    public final FontFileInfo build() 
    { 
        // without an explicit timestamp the file's own modification time is used
        return new FontFileInfo(
             this.file, 
             (this.lastModified > 0L) ? this.lastModified : this
                .file.lastModified(), 
             this.name,
             this.family, 
             this.subFamily, 
             this.weight, 
             this.italicAngle,
             this.italic,
             this.fixedPitch
        );
    }
}
