package com.belratia.common.gui;

import com.belratia.common.io.Debug;

import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Image loader
 */
public class ImageLoader {
    /**
     * The cache is keyed by file name; the description given on the first load stays with the
     * icon.
     */
    private static Hashtable tab = new Hashtable(53);
    
    /**
     * Loads an image
     *
     * @param name the name of the image, without the ".gif" extension
     * @return an image loaded
     */
    public static ImageIcon load(String name) {
        return load(name + ".gif", name);
    }

    /**
     * Loads an image
     *
     * @param filename the file name of the image
     * @param desc the description of image
     * @return an image loaded
     */
    public static ImageIcon load(String filename, String desc) {
        ImageIcon img = (ImageIcon) tab.get(filename);
        if (img != null) return img;
        try {
            // The path resolves relative to this class's package, e.g.
            // com/belratia/common/gui/images/cut.gif.
            img = new ImageIcon(ImageLoader.class
                                .getResource("images/" + filename), desc);
            tab.put(filename, img);
            return img;
        } catch (Throwable e) {
            Debug.println("Couldn't load images: " + e);
            return null;
        }
    }

}
