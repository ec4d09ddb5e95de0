/*
 * Describes the DictionaryItem entity to ObjectBox: its name, entity id, query handles for each
 * property, the id property and id reader, and the factory that makes its cursors. Every Property
 * points back to the single __INSTANCE, which is also what MyObjectBox registers with the store
 * builder. Each getter returns one of the static constants, so all callers share the same objects.
 */
package com.quatezo.vcsnews.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DictionaryItem". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DictionaryItem_ implements EntityInfo<DictionaryItem> {

    public static final String __ENTITY_NAME = "DictionaryItem";

    public static final String __DB_NAME = "DictionaryItem";

    /**
     * Must equal the entity id that MyObjectBox gives DictionaryItem in its model, which is 9.
     */
    public static final int __ENTITY_ID = 9;

    public static final Class<DictionaryItem> __ENTITY_CLASS = DictionaryItem.class;

    public static final CursorFactory<DictionaryItem> __CURSOR_FACTORY = new DictionaryItemCursor.Factory();
    @SuppressWarnings("unused")
    static final DictionaryItemIdGetter __ID_GETTER = new DictionaryItemIdGetter();

    /**
     * Declared before the Property fields that take it as their owner. Static fields initialize
     * top to bottom, so placing it after them would hand those properties a null owner.
     */
    public final static DictionaryItem_ __INSTANCE = new DictionaryItem_();

    /**
     * Arguments are the owner, the position in __ALL_PROPERTIES, the model property id and the
     * stored Java type. The id 5 here matches firebaseId in the DictionaryItem section of the
     * model.
     */
    public final static Property<DictionaryItem> firebaseId = new Property<>(__INSTANCE, 0, 5, String.class, "firebaseId");

    public final static Property<DictionaryItem> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

    public final static Property<DictionaryItem> description = new Property<>(__INSTANCE, 2, 3, String.class, "description");

    public final static Property<DictionaryItem> tagId = new Property<>(__INSTANCE, 3, 4, int.class, "tagId");

    /**
     * The true argument marks the id property. Its model id 1 matches the "id" entry of the model.
     */
    public final static Property<DictionaryItem> id = new Property<>(__INSTANCE, 4, 1, long.class, "id", true, "id");

    /**
     * Each property must sit at the position given by its second constructor argument, 0 through
     * 4.
     */
    public final static Property<DictionaryItem>[] __ALL_PROPERTIES = new Property[]{
            firebaseId,
            name,
            description,
            tagId,
            id
    };

    public final static Property<DictionaryItem> __ID_PROPERTY = id;

    @Override
    public Class<DictionaryItem> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<DictionaryItem>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DictionaryItem> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DictionaryItem> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DictionaryItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the id straight from the entity's getter. The store reaches it through getIdGetter.
     */
    static final class DictionaryItemIdGetter implements IdGetter<DictionaryItem> {
        @Override
        public long getId(DictionaryItem object) {
            return object.getId();
        }
    }

}
