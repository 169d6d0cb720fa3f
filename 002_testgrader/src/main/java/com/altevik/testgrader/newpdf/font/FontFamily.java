/*
 * Groups the faces of one font family into one slot per FontStyle, so a caller can ask for any
 * style and still get a file back. The constructor classifies each file by its subfamily name
 * through parseStyle. fillMissingFaces then copies a present face into any slot left empty.
 */
package com.altevik.testgrader.newpdf.font;

import com.altevik.testgrader.pdfcontent.FontStyle;

import java.util.Arrays;
import java.util.List;

public final class FontFamily
{

    private final FontFileInfo[] faces;

    public FontFamily(List<FontFileInfo> files)
    {

        this.faces = new FontFileInfo[FontStyle.values().length];
        // With no files every slot stays null, so getFace returns null for all styles.
        if ((files == null) || files.isEmpty()) return;
        
        // A single file serves every style, and its subfamily is never read.
        if (files.size() == 1) {
            Arrays.fill(this.faces, files.get(0));
            return;
        }
        
        for (FontFileInfo f : files) {
            FontStyle style = parseStyle(f.getSubFamily());
            if (style != null) {
            	// A later file with the same style replaces an earlier one, and files whose
            	// subfamily is not recognised are left out.
            	this.faces[style.ordinal()] = f;
            }
        }    

        fillMissingFaces();
    }

    public final FontFileInfo getFace(FontStyle style)
    {
        return this.faces[style.ordinal()];
    }

    /**
     * Matching ignores case, and subfamily must be non-null because it is lowercased first.
     */
    public static FontStyle parseStyle(String subfamily)
    {
        switch (subfamily.toLowerCase()) {
            case "plain":
            case "regular":
            case "light":
                return FontStyle.REGULAR;
            case "italic":
            case "oblique":
            case "light italic":
                return FontStyle.ITALIC;
            case "bold":
            case "black":
                return FontStyle.BOLD;
            case "bold italic":
            case "black italic":
            case "bold oblique":
            case "boldoblique":
                return FontStyle.BOLD_ITALIC;
        }
 
        // Names without an exact match fall back to a keyword search. For example, "Semibold
        // Italic" contains both bold and italic and gives BOLD_ITALIC, "Extra Light" gives
        // REGULAR, and "Medium" gives null.
        String subfamilyLower;
        boolean eq1;
        if (!((subfamilyLower = subfamily.toLowerCase()).contains("bold") || subfamilyLower.contains("black"))) {
        	eq1 = false;
        } else {
        	eq1 = true;
        }

        boolean eq2;
        if (!((subfamilyLower = subfamily.toLowerCase()).contains("italic") || subfamilyLower.contains("oblique"))) {
        	eq2 = false;
        } else {
        	eq2 = true;
        }

        if (eq1 && eq2) {
            return FontStyle.BOLD_ITALIC;
        }
        if (eq1) {
            return FontStyle.BOLD;
        }
        if (eq2) {
            return FontStyle.ITALIC;
        }

        if (!(
        		(subfamilyLower = subfamily.toLowerCase()).contains("roman") || 
        		subfamilyLower.contains("light")
        	)
        ){
        	return null;
        }
        
        return FontStyle.REGULAR;
    }

    private void fillMissingFaces()
    {
          // Uses the face in the filled slot with the lowest ordinal. If no face was recognised,
          // firstFile stays null and every slot remains empty.
          FontFileInfo firstFile = null;
          for (FontFileInfo f : this.faces) {
              if (f != null) {
                  firstFile = f;
                  break;
              }
          }
          
          for (int i = 0; i < this.faces.length; i++) {
             if (this.faces[i] == null) {
                this.faces[i] = firstFile;
             }
         }
    }
}
