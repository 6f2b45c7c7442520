package com.obbebex.ite.common.util.stringconversion;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores a map as one string and reads it back. Each entry is written as key '=' value ';', with
 * '\', ';' and '=' inside keys and values escaped by '\' as in {@link CollectionConverter}. For
 * example {"a=b": "c"} is stored as "a\=b=c;".
 * @param <K> Key type.
 * @param <V> Value type.
 */
public class MapConverter<K, V> {
	/**
	 * @return The entries in iteration order as one string.
	 */
	public String getString( Map<? extends K, ? extends V> map, Converter<K> keyConverter, Converter<V> valueConverter ) {
		StringBuilder sb = new StringBuilder();
		for ( Map.Entry<? extends K, ? extends V> entry : map.entrySet() ) {
			sb.append( CollectionConverter.escape( keyConverter.toString( entry.getKey() ) ) );
			sb.append( CollectionConverter.KEY_END );
			sb.append( CollectionConverter.escape( valueConverter.toString( entry.getValue() ) ) );
			sb.append( CollectionConverter.ELEMENT_END );
		}
		return sb.toString();
	}
	
	/**
	 * @param string A string written by {@link #getString(Map, Converter, Converter)}; "" gives an
	 *        empty map.
	 * @return A new modifiable map keeping the stored order.
	 */
	public Map<K, V> getMap( String string, Converter<K> keyConverter, Converter<V> valueConverter ) {
		Map<K, V> map = new LinkedHashMap<K, V>();
		for ( String entry : CollectionConverter.split( string, CollectionConverter.ELEMENT_END ) ) {
			List<String> keyAndValue = CollectionConverter.split( entry, CollectionConverter.KEY_END );
			String key = keyAndValue.isEmpty() ? "" : keyAndValue.get( 0 );
			String value = keyAndValue.size() < 2 ? "" : keyAndValue.get( 1 );
			map.put( keyConverter.fromString( CollectionConverter.unescape( key ) ),
				valueConverter.fromString( CollectionConverter.unescape( value ) ) );
		}
		return map;
	}
}
