/*
 * Turns a synchronization service XML reply into a map of results, driven by SAX callbacks on one
 * parser instance. Attributes of methodData go straight into the map. Each data element opens a
 * new list that origin and syncRecord elements append to, and its end tag stores that list in the
 * map under the element's elementName attribute. Read the map after parsing finishes.
 */
package zws.service.synchronization.qx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import zws.origin.Origin;
import zws.origin.OriginMaker;
import zws.synchronization.SynchronizationRecordBase;

public class SynchronizationParser extends DefaultHandler {
	private HashMap dataMap = null;
	private Collection collection = null;
	String elementName = null;

	public SynchronizationParser() {
		dataMap = new HashMap();
		collection = new ArrayList();
	}


	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attribs) {
		// An exception from materializing an origin is printed and swallowed, so that element adds
		// nothing and parsing goes on.
		try {
			if ("result".equals(localName)) {
				return;
			}
			if ("syncService".equals(localName)){
				return;
			}
			else if ("methodData".equals(localName)){
				// The loop below also copies every attribute under its qualified name, so the name
				// value ends up under both METHOD and "name".
				dataMap.put(SynchronizationClient.METHOD, attribs.getValue("name"));
				for (int idx = 0; idx < attribs.getLength(); idx++){
					String key = attribs.getQName(idx);
					String value = attribs.getValue(idx);
					dataMap.put(key, value);
				}
			}
			else if ("data".equals(localName)){
				// A fresh list per data element keeps lists already stored in the map unchanged,
				// so getCollection afterwards returns only the last list.
				collection = new ArrayList();
				this.elementName = attribs.getValue("elementName");
			}
			else if ("origin".equals(localName)){
				String strOrigin = attribs.getValue("value");
				collection.add(OriginMaker.materialize(strOrigin));
			}
			else if ("syncRecord".equals(localName)){
				SynchronizationRecordBase syncRecord = new SynchronizationRecordBase();
				Origin origin0 = OriginMaker.materialize(attribs.getValue("origin0"));
				Origin originA = OriginMaker.materialize(attribs.getValue("originA"));
				// A record pairs the origin0 and originA attribute origins.
				syncRecord.setData(origin0, originA);
				collection.add(syncRecord);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) {
		if ("data".equals(localName))
			dataMap.put(elementName, collection);
	}

	private Origin prepareOrigin(Attributes attribs) throws Exception{
		return OriginMaker.materialize(attribs.getValue("value"));
	}

	public static void main(String[] args) {
	}

	/**
	 * @return the collection
	 */
	public Collection getCollection() {
		return collection;
	}

	/**
	 * @param recordingSet the collection to set
	 */
	public void setCollection(Collection recordingSet) {
		// Replaces the list that later origin and syncRecord elements append to, until the next
		// data element starts another.
		this.collection = recordingSet;
	}

	/**
	 * @return the data
	 */
	public HashMap getDataMap() {
		return dataMap;
	}

	/**
	 * @param data the data to set
	 */
	public void setDataMap(HashMap data) {
		this.dataMap = data;
	}
}
