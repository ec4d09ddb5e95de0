/*
 * Describes the Area entity to ObjectBox: its names and entity id, each property with its ordinal
 * and property id, the id getter, the cursor factory and three relations. AreaCursor takes its
 * property ids from the fields here when writing. The store uses the getters to read an Area's id
 * and its relation fields. Static fields are built in declaration order, so the instance and
 * factory exist before the Property and RelationInfo fields that use them.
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

public final class Area_ implements EntityInfo<Area> {

  public static final String __DB_NAME = "Area";

  public static final int __ENTITY_ID = 3;

  public static final String __ENTITY_NAME = "Area";

  public static final Class<Area> __ENTITY_CLASS = Area.class;

  public static final CursorFactory<Area> __CURSOR_FACTORY = new AreaCursor.Factory();

  static final AreaIdGetter __ID_GETTER = new AreaIdGetter();

  /**
   * Declared before the properties because each one takes it as its owner; placed lower, it would
   * still be null when they are built.
   */
  public final static Area_ __INSTANCE = new Area_();

  /**
   * Arguments are owner, ordinal, property id, Java type and name. The ordinal matches the
   * position in __ALL_PROPERTIES, and AreaCursor copies the property id, 6 here, into put.
   */
  public final static Property<Area> firebaseId = new Property<>(__INSTANCE, 0, 6, String.class, "firebaseId");

  public final static Property<Area> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");

  public final static Property<Area> towns = new Property<>(__INSTANCE, 2, 3, String.class, "towns");

  public final static Property<Area> active = new Property<>(__INSTANCE, 3, 4, boolean.class, "active");

  /**
   * The id column; __ID_PROPERTY points here, and AreaIdGetter reads the matching value from the
   * object.
   */
  public final static Property<Area> id = new Property<>(__INSTANCE, 4, 1, long.class, "id", true, "id");

  /**
   * Holds the depot's id for the depot relation below; AreaCursor fills it from
   * depot.getTargetId().
   */
  public final static Property<Area> depotId = new Property<>(__INSTANCE, 5, 5, long.class, "depotId", true);

  /**
   * Kept in ordinal order: id sits at index 4 to match its ordinal 4, and depotId at 5.
   */
  @SuppressWarnings("unchecked")
  public final static Property<Area>[] __ALL_PROPERTIES = new Property[]{
      firebaseId,
      name,
      towns,
      active,
      id,
      depotId
  };

  public final static Property<Area> __ID_PROPERTY = id;

  /**
   * To-one link backed by the depotId property; the getter hands the store the ToOne field held on
   * the Area.
   */
  public final static RelationInfo<Area, DepotItem> depot = new RelationInfo<>(__INSTANCE, DepotItem_.__INSTANCE,
      depotId,
      new ToOneGetter<Area, DepotItem>() {
        @Override
        public ToOne<DepotItem> getToOne(Area entity) {
          return entity.depot;
        }
      });

  /**
   * To-many link with no backing property. The trailing 1 identifies this relation, and
   * calendarItems uses 3.
   */
  public final static RelationInfo<Area, TrashContainerItem> trashContainers = new RelationInfo<>(__INSTANCE,
      TrashContainerItem_.__INSTANCE,
      new ToManyGetter<Area, TrashContainerItem>() {
        @Override
        public List<TrashContainerItem> getToMany(Area entity) {
          return entity.trashContainers;
        }
      },
      1);

  public final static RelationInfo<Area, CalendarItem> calendarItems = new RelationInfo<>(__INSTANCE,
      CalendarItem_.__INSTANCE,
      new ToManyGetter<Area, CalendarItem>() {
        @Override
        public List<CalendarItem> getToMany(Area entity) {
          return entity.calendarItems;
        }
      },
      3);

  @SuppressWarnings("unchecked")
  @Override
  public Property<Area>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<Area> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<Area> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<Area> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  /**
   * Returns the same text as __DB_NAME, so a rename must change both.
   */
  @Override
  public String getDbName() {
    return "Area";
  }

  @Override
  public Class<Area> getEntityClass() {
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
   * Reads the id straight from the object; AreaCursor reaches it through ID_GETTER.
   */
  static final class AreaIdGetter implements IdGetter<Area> {
    @Override
    public long getId(Area object) {
      return object.getId();
    }
  }
}
