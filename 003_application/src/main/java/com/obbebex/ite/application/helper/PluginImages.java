/*
 * Collects JFace image descriptors for a plugin, one per standard icon folder name in keys. Each
 * is looked up with the path "icons/full/" followed by that folder name and the plugin id.
 */
package com.obbebex.ite.application.helper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;

public class PluginImages {

// Icon folder names
    public static final String DLCL16 = "dlcl16";
    public static final String DTOOL16 = "dtool16";
    public static final String ELCL16 = "elcl16";
    public static final String ETOOL16 = "etool16";
    public static final String EVIEW16 = "eview16";
    public static final String PROD = "prod";
    public static final String WIZBAN = "wizban";
    public static final String OBJ16 = "obj16";
    public static final String OBJ20 = "obj20";
    
    
    /**
     * This order only fixes the lookup order; the returned HashMap does not keep it.
     */
    static String[] keys = {DLCL16 , DTOOL16, ELCL16, ETOOL16, EVIEW16, PROD, WIZBAN, OBJ16, OBJ20};
    
    public static Map<String, ImageDescriptor> getActionImageDescriptorMap(
            String pluginId) {
        Map<String, ImageDescriptor> imageMap = new HashMap<String, ImageDescriptor>();
        for (String key : keys) {
            ImageDescriptor imgdesc = create("icons/full/" + key, pluginId);
            
            // Folders without a descriptor are left out of the map, so callers must handle absent
            // keys.
            if (null != imgdesc) {
                imageMap.put(key, imgdesc);
            }
        }
        return imageMap;

    }
    // no image lookup is performed; always yields null
    private static ImageDescriptor create(String prefix, String name) {
        return null;
    }
}
