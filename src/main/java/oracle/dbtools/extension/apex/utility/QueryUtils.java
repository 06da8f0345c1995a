/*
 * Lazily loads the ApexCommandQueries.xml query set, caching it in its own field under a
 * class-wide lock, separately from the copy that ApexUtil caches.
 */
package oracle.dbtools.extension.apex.utility;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class QueryUtils {

	static QueryXMLSupport s_xml = null;
	public static synchronized QueryXMLSupport getXMLQueries() {
        if (s_xml == null) {
            s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(
            		QueryUtils.class.getClassLoader(),
                    "oracle/dbtools/extension/apex/xml/ApexCommandQueries.xml"));
        }
        return s_xml;
    }

}
