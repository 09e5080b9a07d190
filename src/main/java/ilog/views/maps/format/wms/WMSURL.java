/*
 * Wraps a URL and splits its query into a name-to-value map whose entries can be read, added and
 * removed with case-insensitive names. toExternalForm rebuilds the spec from the wrapped URL's
 * protocol, authority, path and ref plus a query regenerated from the map, and newURL parses that
 * spec, so edits show only in these two results while getURL keeps the original. Rebuilt parameter
 * order follows HashMap iteration, not the original query order.
 */
package ilog.views.maps.format.wms;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

class WMSURL {
    private final static String DOUBLE_SLASH = "//";

    private final static String EQUALS = "=";

    private final static String AMPERSAND = "&";

    private final static String EMPTY = "";

    private URL url;

    /**
     * Keys keep their case from the query or the caller, and a parameter given without a value
     * maps to null.
     */
    private HashMap parameters;

    public WMSURL(String spec) throws MalformedURLException {
        parameters = new HashMap();
        url = new URL(spec);
        parseQuery(url);
    }

    public WMSURL(URL url) {
        parameters = new HashMap();
        this.url = url;
        parseQuery(url);
    }

    public URL getURL() {
        return url;
    }

    public URL newURL() throws MalformedURLException {
        String spec = this.toExternalForm();
        return new URL(spec);
    }

    /**
     * Scans the keys linearly, ignoring case; it returns null both when the name is absent and
     * when it is stored without a value.
     */
    public String getParameter(String name) {
        Iterator i = getParameters().keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            if (name.equalsIgnoreCase(key)) {
                return (String) parameters.get(key);
            }
        }
        return null;
    }

    /**
     * Removing first stops "FORMAT" and "format" from coexisting, and the new key keeps the
     * caller's case; a parameter stored with a null value reads as absent, so it is not removed
     * first.
     */
    public void addParameter(String name, String value) {
        if (getParameter(name) != null) {
            removeParameter(name);
        }
        getParameters().put(name, value);
    }

    /**
     * Adds the given parameter if it is not present yet, or replaces it when
     * ignoreCase is set and its current value equals the given one ignoring
     * case.
     * 
     * @param name
     *            The parameter name.
     * @param value
     *            The parameter value.
     * @param ignoreCase
     *            Whether an existing parameter with an equal value (ignoring
     *            case) is replaced.
     * @return true is the parameter is added, false otherwise
     */
    public boolean addParameterIfNecessary(String name,
                                           String value,
                                           boolean ignoreCase) {
        // With "image/png" stored and value "IMAGE/PNG", ignoreCase true replaces it and returns
        // true, while ignoreCase false leaves it and returns false; an absent name is always
        // added.
        String currentValue = getParameter(name);
        if (currentValue == null
            || (ignoreCase && currentValue.equalsIgnoreCase(value))) {
            addParameter(name, value);
            return true;
        }
        return false;
    }

    /**
     * Removes only the first key that matches ignoring case.
     */
    public void removeParameter(String name) {
        Iterator i = getParameters().keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            if (name.equalsIgnoreCase(key)) {
                getParameters().remove(key);
                return;
            }
        }
    }

    public String toExternalForm() {
        StringBuffer buf = new StringBuffer();

        buf.append(url.getProtocol()).append(':');
        String authority = getAuthority();

        if (authority != null && authority.length() > 0) {
            buf.append(DOUBLE_SLASH).append(authority);
        }

        String path = getPath();
        if (path != null && path.length() > 0) {
            buf.append(path);
        }

        String query = buildQuery();
        if (query != null && query.length() > 0) {
            buf.append('?').append(query);
        }

        String ref = getRef();
        if (ref != null && ref.length() > 0) {
            buf.append('#').append(ref);
        }

        return buf.toString();
    }

    /**
     * StringTokenizer skips empty pieces between "&&", no percent-decoding is done, and a later
     * duplicate name overwrites the earlier one.
     */
    void parseQuery(URL url) {
        String query = url.getQuery();
        if (query == null)
            return;
        StringTokenizer st = new StringTokenizer(query, AMPERSAND);
        while (st.hasMoreTokens()) {
            // "a=1" gives ["a","1"], while "a" and "a=" both give ["a"] because split drops
            // trailing empties, and "c=x=y" gives three parts; only the two-part case keeps a
            // value.
            String arg[] = st.nextToken().split(EQUALS);

            // Parameters without a value keep null
            String value = null;

            if (arg.length == 2) {
                value = arg[1];
            }

            this.parameters.put(arg[0], value);
        }
    }

    HashMap getParameters() {
        return this.parameters;
    }

    String getAuthority() {
        return this.url.getAuthority();
    }

    String getFile() {
        return this.url.getFile();
    }

    String getHost() {
        return this.url.getHost();
    }

    String getPath() {
        return this.url.getPath();
    }

    int getPort() {
        return this.url.getPort();
    }

    String getProtocol() {
        return this.url.getProtocol();
    }

    /**
     * Writes values without encoding, and a null value becomes "key=", so a parsed "b" comes back
     * as "b=".
     */
    String buildQuery() {
        String result = EMPTY;
        Iterator i = getParameters().keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            String value = (String) getParameters().get(key);

            result += key + '=' + (value == null ? EMPTY : value);

            if (i.hasNext()) {
                result += AMPERSAND;
            }
        }
        return result;
    }

    String getRef() {
        return this.url.getRef();
    }

    String getUserInfo() {
        return this.url.getUserInfo();
    }

    public String toString() {
        return toExternalForm();
    }
}
