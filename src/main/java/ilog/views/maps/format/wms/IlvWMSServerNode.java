/*
 * Holds one server's description as a tree node that allows children: its URL, a title, the map
 * request URL and a list of map format strings. Formats are appended one at a time and kept in
 * insertion order, and the other fields are set separately. toString and toDetailedString format
 * these fields for display.
 */
package ilog.views.maps.format.wms;

import java.net.URL;
import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

public class IlvWMSServerNode extends DefaultMutableTreeNode {

    private URL url;

    private ArrayList mapFormats = new ArrayList();

    private String mapURL;

    private String title;

    IlvWMSServerNode(URL url) {
        this.url = url;
        this.setAllowsChildren(true);
    }

    /**
     * Requires a non-null URL; an unset title prints as "null".
     */
    public String toString() {
        return title + " " + url.toExternalForm();
    }

    public URL getURL() {
        return url;
    }

    public void addMapFormat(String format) {
        mapFormats.add(format);
    }

    public String[] getAvailableMapFormats() {
        // Copies the formats into a new array in insertion order, duplicates included.
        return (String[]) mapFormats.toArray(new String[mapFormats.size()]);
    }

    public boolean supportsMapFormat(String format) {
        return mapFormats.contains(format);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMapURL(String mapURL) {
        this.mapURL = mapURL;
    }

    public String getMapURL() {
        return mapURL;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Extends toString with the map URL and one line per format.
     */
    String toDetailedString() {
        String result = toString();
        result += "\n mapURL : " + mapURL;
        for (int i = 0; i < mapFormats.size(); i++) {
            result += "\n format : " + mapFormats.get(i);
        }
        return result;
    }
}
