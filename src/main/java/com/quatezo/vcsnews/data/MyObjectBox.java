/*
 * Builds the ObjectBox model for six entities and returns a store builder that already knows them.
 * getModel fills a ModelBuilder with the last-used entity, index and relation ids and one section
 * per entity, then serializes it to bytes. builder passes those bytes to BoxStoreBuilder and
 * registers each entity's info singleton from the generated _ classes. The ids given here must
 * agree with those classes: for example, DictionaryItem is entity 9 both here and in
 * DictionaryItem_.
 */
package com.quatezo.vcsnews.data;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    /**
     * Each entity registered here has its own section in getModel; the six entity calls pair with
     * the six build methods.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(CalendarItem_.__INSTANCE);
        builder.entity(DictionaryItem_.__INSTANCE);
        builder.entity(DepotItem_.__INSTANCE);
        builder.entity(RetireItem_.__INSTANCE);
        builder.entity(Area_.__INSTANCE);
        builder.entity(TrashContainerItem_.__INSTANCE);
        return builder;
    }

    /**
     * Runs again on every builder call, so each builder receives its own freshly serialized model.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Each pair is a highest id and its uid. The relation pair equals Area's calendarItems
        // relation, and the index pair equals the dayOfWeek index of CalendarItem.
        modelBuilder.lastEntityId(14, 7955704686015610308L);
        modelBuilder.lastIndexId(22, 2942241277316070350L);
        modelBuilder.lastRelationId(3, 137349429421303266L);
        buildEntityCalendarItem(modelBuilder);
        buildEntityDictionaryItem(modelBuilder);
        buildEntityDepotItem(modelBuilder);
        buildEntityRetireItem(modelBuilder);
        buildEntityArea(modelBuilder);
        buildEntityTrashContainerItem(modelBuilder);
        // Serializes all sections added above. Each section is closed with entityDone before the
        // next one begins.
        return modelBuilder.build();
    }

    private static void buildEntityCalendarItem(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CalendarItem");
        // An entity id comes with a uid. lastPropertyId repeats the pair of the highest property
        // id, here dayOfWeek at 10.
        entityBuilder.id(12, 4254850707250114460L).lastPropertyId(10, 4451238092474596346L);
        // Each property line gives the name and a type code, then its id and uid, optional flags
        // and, for indexed properties, an index id and uid.
        entityBuilder.property("firebaseId", 9).id(9, 3832417091817536308L).flags(2048).indexId(19, 5472390443148293890L);
        entityBuilder.property("dayOfWeek", 5).id(10, 4451238092474596346L).flags(10).indexId(22, 2942241277316070350L);
        entityBuilder.property("retireItemId", 9).id(8, 4994972744038722464L).flags(2048).indexId(13, 9014344895981328933L);
        // Every section in this model gives the entity's id property the property id 1.
        entityBuilder.property("id", 6).id(1, 3745846952524370775L).flags(1);
        entityBuilder.entityDone();
    }

    private static void buildEntityDictionaryItem(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DictionaryItem");
        // Entity id 9 matches DictionaryItem_.__ENTITY_ID, and the property ids below match the
        // third argument of each Property there.
        entityBuilder.id(9, 8327477651330405568L).lastPropertyId(5, 1420354171959684874L);
        entityBuilder.property("firebaseId", 9).id(5, 1420354171959684874L).flags(2048).indexId(16, 3302561706878288775L);
        entityBuilder.property("name", 9).id(2, 9134531212833033183L).flags(2080).indexId(10, 7330251485707529201L);
        entityBuilder.property("description", 9).id(3, 7177317126506486213L);
        entityBuilder.property("tagId", 5).id(4, 188898104921706787L).flags(4);
        entityBuilder.property("id", 6).id(1, 6318304150281758458L).flags(1);
        entityBuilder.entityDone();
    }

    private static void buildEntityDepotItem(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DepotItem");
        entityBuilder.id(8, 1101253841114033051L).lastPropertyId(8, 6351666602878329992L);
        entityBuilder.property("firebaseId", 9).id(8, 6351666602878329992L).flags(2048).indexId(18, 974005970117989059L);
        entityBuilder.property("name", 9).id(2, 6754660003117965890L);
        entityBuilder.property("address", 9).id(3, 5591480445747945070L);
        entityBuilder.property("latitude", 8).id(4, 839890830984598995L).flags(4);
        entityBuilder.property("longitude", 8).id(5, 1470590528275767325L).flags(4);
        entityBuilder.property("openingHours", 9).id(6, 5516377144995107619L);
        entityBuilder.property("shareDepot", 1).id(7, 5874964003624084326L).flags(4);
        entityBuilder.property("id", 6).id(1, 7812855104203236909L).flags(1);
        entityBuilder.entityDone();
    }

    private static void buildEntityRetireItem(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("RetireItem");
        // Entity id 13 matches RetireItem_.__ENTITY_ID. The model only knows startDate and type in
        // their stored form; the converters named in RetireItem_ map them to LocalDate and
        // RetireItem.Type.
        entityBuilder.id(13, 3339050724058952965L).lastPropertyId(6, 8465923037885295570L);
        entityBuilder.property("firebaseId", 9).id(6, 8465923037885295570L).flags(2048).indexId(20, 1238520673863556962L);
        entityBuilder.property("freq", 5).id(2, 8819442796639651358L).flags(4);
        entityBuilder.property("startDate", 6).id(3, 3399563084524525723L).flags(2);
        entityBuilder.property("time", 5).id(4, 7050399125869173153L).flags(4);
        entityBuilder.property("type", 5).id(5, 3184570220941651140L).flags(2);
        entityBuilder.property("id", 6).id(1, 1517403270618177414L).flags(1);
        entityBuilder.entityDone();
    }

    private static void buildEntityArea(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Area");
        entityBuilder.id(3, 3931199709862939357L).lastPropertyId(6, 1733462125024477610L);
        entityBuilder.property("firebaseId", 9).id(6, 1733462125024477610L).flags(2048).indexId(21, 5860225397160100633L);
        entityBuilder.property("name", 9).id(2, 7553642817312535461L).flags(2080).indexId(8, 250957597953879560L);
        entityBuilder.property("towns", 9).id(3, 7991605969399154104L);
        entityBuilder.property("active", 1).id(4, 3302067908545711690L).flags(4);
        entityBuilder.property("id", 6).id(1, 4901855909848340690L).flags(1);
        // This four-argument property names a target entity and a name: depotId points at a
        // DepotItem, is exposed as depot, and has its own index.
        entityBuilder.property("depotId", "DepotItem", "depot", 11).id(5, 7968074011158011922L).flags(1548).indexId(9, 8482882418017961220L);
        // Each relation gives its name, relation id and uid, then the target entity id and uid.
        // Target 10 is TrashContainerItem and 12 is CalendarItem, the same pairs their own
        // sections declare.
        entityBuilder.relation("trashContainers", 1, 6860290357158203020L, 10, 3347223568681093251L);
        entityBuilder.relation("calendarItems", 3, 137349429421303266L, 12, 4254850707250114460L);
        entityBuilder.entityDone();
    }

    private static void buildEntityTrashContainerItem(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TrashContainerItem");
        // Entity id 10 matches TrashContainerItem_.__ENTITY_ID and the target of Area's
        // trashContainers relation.
        entityBuilder.id(10, 3347223568681093251L).lastPropertyId(5, 3764311055765754264L);
        entityBuilder.property("firebaseId", 9).id(5, 3764311055765754264L).flags(2048).indexId(17, 2041430454755340293L);
        entityBuilder.property("address", 9).id(2, 9221585036979329021L);
        entityBuilder.property("latitude", 8).id(3, 4124152371513617390L).flags(4);
        entityBuilder.property("longitude", 8).id(4, 3390798556783130423L).flags(4);
        entityBuilder.property("id", 6).id(1, 2588283471538951383L).flags(1);
        entityBuilder.entityDone();
    }
}
