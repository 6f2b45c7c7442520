package com.obbebex.ite.model.event.impl;

import com.obbebex.ite.model.common.api.event.MapChangeEvent;

/**
 * Implementation of {@link MapChangeEvent}.
 */
public class MapChangeEventImpl implements MapChangeEvent {
    private final Object source;
    private final String mapName;
    private final Object key;
    private final Object value;

    /**
     * Constructor.
     * 
     * @param source
     *            emitter of event
     * @param mapName
     *            name of the map
     * @param key
     *            key in the map
     * @param value
     *            value in the map
     */
    public MapChangeEventImpl(Object source, String mapName, Object key, Object value) {
        super();
        this.source = source;
        this.mapName = mapName;
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public String getMapName() {
        return mapName;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

}
