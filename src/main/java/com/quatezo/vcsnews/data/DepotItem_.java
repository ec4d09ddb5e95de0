/*
 * Describes the DepotItem entity to ObjectBox: its names and entity id, eight properties, the id
 * getter, the cursor factory and the areas relation. DepotItemCursor reads its property ids from
 * here. The store uses the getters to reach an object's id and its areas list. Static fields are
 * built in declaration order, so __INSTANCE precedes the properties and the relation that take it.
 */
package com.quatezo.vcsnews.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

public final class DepotItem_ implements EntityInfo<DepotItem> {

  public static final String __DB_NAME = "DepotItem";

  public static final int __ENTITY_ID = 8;

  public static final String __ENTITY_NAME = "DepotItem";

  public static final Class<DepotItem> __ENTITY_CLASS = DepotItem.class;

  public static final CursorFactory<DepotItem> __CURSOR_FACTORY = new DepotItemCursor.Factory();

  static final DepotItemIdGetter __ID_GETTER = new DepotItemIdGetter();

  /**
   * Declared before the properties and the relation, since each takes it as its owner and would
   * otherwise receive null.
   */
  public final static DepotItem_ __INSTANCE = new DepotItem_();

  public final static Property<DepotItem> firebaseId = new Property<>(__INSTANCE, 0, 8, String.class, "firebaseId");

  public final static Property<DepotItem> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

  public final static Property<DepotItem> address = new Property<>(__INSTANCE, 2, 3, String.class, "address");

  /**
   * Doubles; DepotItemCursor sends latitude and longitude in the double pairs of its second
   * collect call.
   */
  public final static Property<DepotItem> latitude = new Property<>(__INSTANCE, 3, 4, double.class, "latitude");

  public final static Property<DepotItem> longitude = new Property<>(__INSTANCE, 4, 5, double.class, "longitude");

  public final static Property<DepotItem> openingHours = new Property<>(__INSTANCE, 5, 6, String.class, "openingHours");

  public final static Property<DepotItem> shareDepot = new Property<>(__INSTANCE, 6, 7, boolean.class, "shareDepot");

  public final static Property<DepotItem> id = new Property<>(__INSTANCE, 7, 1, long.class, "id", true, "id");

  /**
   * In ordinal order, from firebaseId at 0 to id at 7.
   */
  @SuppressWarnings("unchecked")
  public final static Property<DepotItem>[] __ALL_PROPERTIES = new Property[]{
      firebaseId,
      name,
      address,
      latitude,
      longitude,
      openingHours,
      shareDepot,
      id
  };

  public final static Property<DepotItem> __ID_PROPERTY = id;

  /**
   * Backlink: no column on the depot holds it. The list is the Area objects whose depotId holds
   * this depot's id, and Area.depot is the matching to-one read through the second getter.
   */
  public final static RelationInfo<DepotItem, Area> areas = new RelationInfo<>(__INSTANCE, Area_.__INSTANCE,
      new ToManyGetter<DepotItem, Area>() {
        @Override
        public List<Area> getToMany(DepotItem entity) {
          return entity.areas;
        }
      },
      Area_.depotId,
      new ToOneGetter<Area, DepotItem>() {
        @Override
        public ToOne<DepotItem> getToOne(Area entity) {
          return entity.depot;
        }
      });

  @SuppressWarnings("unchecked")
  @Override
  public Property<DepotItem>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<DepotItem> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<DepotItem> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<DepotItem> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  /**
   * Returns the same text as __DB_NAME, so a rename must change both.
   */
  @Override
  public String getDbName() {
    return "DepotItem";
  }

  @Override
  public Class<DepotItem> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  @Override
  public String getEntityName() {
    return __ENTITY_NAME;
  }

  /**
   * Reads the id from the object; DepotItemCursor uses it through ID_GETTER.
   */
  static final class DepotItemIdGetter implements IdGetter<DepotItem> {
    @Override
    public long getId(DepotItem object) {
      return object.getId();
    }
  }
}
