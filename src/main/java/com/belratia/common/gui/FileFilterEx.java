package com.belratia.common.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for file choosers that accepts folders and files whose extension is one of the
 * given extensions (compared ignoring case). The description shows the extensions, e.g.
 * "CSV Files (*.csv, *.text)".
 */
public class FileFilterEx extends FileFilter {

    private String[] extensions;

    private String description;

    /**
     * @param extensions  extensions without the dot, e.g. { "xml" }
     * @param description description of the file kind
     */
    public FileFilterEx(String[] extensions, String description) {
        this.extensions = (extensions == null) ? new String[0] : extensions;
        this.description = description;
    }

    public boolean accept(File f) {
        if (f == null) {
            return false;
        }
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        int k = name.lastIndexOf('.');
        if (k < 0) {
            return false;
        }
        String ext = name.substring(k + 1);
        for (int i = 0; i < extensions.length; i++) {
            if (ext.equalsIgnoreCase(extensions[i])) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        StringBuffer sb = new StringBuffer();
        if (description != null) {
            sb.append(description);
        }
        if (extensions.length > 0) {
            sb.append(" (");
            for (int i = 0; i < extensions.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append("*.");
                sb.append(extensions[i]);
            }
            sb.append(')');
        }
        return sb.toString();
    }
}
