/*
 * Exercises HCFService through its interface, one test per job. The jobs are building candidates
 * with their tables, reading current or older versions, saving versioned and plain tables with or
 * without removing unsent rows, deleting, reading in a language, matching imports by number and
 * application file, and attachments. Helpers build rows from an entity number plus alternating
 * field names and values, and read back through queryHcfAttachedData. That query also sees
 * archived versions, so tests can count every version under a boid.
 */
package kd.hrmp.hcf.mservice;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hcf.mservice.api.IHCFService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * One test a job of the service, through HCFService, and the rules they rest on. The store lives
 * for the JVM, so each test makes its own candidates.
 */
public class HCFServiceTest {

    /**
     * The implementation is constructed directly, and every call goes through the IHCFService
     * type.
     */
    private final IHCFService service = new HCFService();

    @Test
    public void geneCandidateInfoSavesVersionedAndPlainTables() {
        // Keys are entity numbers. The hcf_candidate entry supplies the candidate, and the other
        // entries become its rows, the versioned contact info and the plain bank card alike.
        HashMap<String, DynamicObjectCollection> info = new HashMap<>();
        info.put("hcf_candidate", rows(row("hcf_candidate", "number", "N1")));
        info.put("hcf_cancontactinfo", rows(row("hcf_cancontactinfo", "phone", "111")));
        info.put("hcf_canbankcard", rows(row("hcf_canbankcard", "cardnumber", "6222")));
        Long candidateId = service.geneCandidateInfo(info);
        Map<String, DynamicObjectCollection> tables = service.getCandidate(candidateId,
                ImmutableMap.of("hcf_cancontactinfo", "phone", "hcf_canbankcard", "cardnumber"), null);
        assertEquals("111", tables.get("hcf_cancontactinfo").get(0).get("phone"));
        assertEquals("6222", tables.get("hcf_canbankcard").get(0).get("cardnumber"));
        // The reused map now holds an hcf_cancre row under the hcf_canbankcard key, and this
        // mismatch must throw KDBizException.
        info.put("hcf_canbankcard", rows(row("hcf_cancre")));
        assertThrows(KDBizException.class, () -> service.geneCandidateInfo(info));
    }

    @Test
    public void saveCandidateGivesIdThenNewHistoryVersion() {
        // The row starts with id 0, so the first save assigns the id that later saves keep.
        DynamicObject candidate = row("hcf_candidate", "name", "old");
        Long id = service.saveCandidate(candidate);
        candidate.set("name", "new");
        // Saving the same object again archives the stored row under a new id and leaves the id in
        // place, so the same id comes back.
        assertEquals(id, service.saveCandidate(candidate));
        assertEquals("new", service.getById(id, "hcf_candidate").get("name"));
        // The archived row shares the boid, which equals the first id because a new row gets boid
        // set to its own id. It also carries iscurrentversion false.
        DynamicObject[] old = query("hcf_candidate", "name", eq("boid", id), eq("iscurrentversion", false));
        assertEquals("old", old[0].get("name"));
        // Two new empty rows each get their own id, so two distinct ids come back.
        List<Long> ids = service.saveCandidates(Sets.newLinkedHashSet(
                Lists.newArrayList(row("hcf_candidate"), row("hcf_candidate"))));
        assertEquals(2, Sets.newHashSet(ids).size());
    }

    @Test
    public void getCandidateReadsCurrentOrGivenVersion() {
        Long candidateId = newCandidate();
        // The contact row names its candidate itself. saveHisSingleRowEntity refuses a row without
        // one, as a later test shows.
        DynamicObject contact = row("hcf_cancontactinfo", "candidate", candidateId, "phone", "1");
        service.saveHisSingleRowEntity(ImmutableMap.of(candidateId, contact), "hcf_cancontactinfo");
        contact.set("phone", "2");
        service.saveHisSingleRowEntity(ImmutableMap.of(candidateId, contact), "hcf_cancontactinfo");
        // After the second save the first values sit under a new id with the same boid, and that
        // id is the vid read below.
        long vid = query("hcf_cancontactinfo", "phone", eq("boid", contact.getLong("boid")),
                eq("iscurrentversion", false))[0].getLong("id");
        Map<String, String> fields = ImmutableMap.of("hcf_cancontactinfo", "phone");
        assertEquals("2", service.getCandidate(candidateId, fields, null).get("hcf_cancontactinfo").get(0).get("phone"));
        // vid selects the archived version, so phone reads 1 even though the current row says 2.
        assertEquals("1", service.getCandidate(candidateId, fields, vid).get("hcf_cancontactinfo").get(0).get("phone"));
    }

    @Test
    public void getCandidateBatchGroupsRowsByCandidate() {
        Long first = newCandidate();
        Long second = newCandidate();
        // A candidate with no rows must be left out of the batch result rather than mapped to an
        // empty table.
        Long without = newCandidate();
        service.saveMultiRowEntity(ImmutableMap.of(first, rows(row("hcf_canbankcard", "cardnumber", "1")),
                second, rows(row("hcf_canbankcard", "cardnumber", "2"))), "hcf_canbankcard");
        Map<Long, Map<String, DynamicObjectCollection>> result = service.getCandidateBatch(
                Lists.newArrayList(first, second, without), ImmutableMap.of("hcf_canbankcard", "cardnumber"));
        assertEquals("1", result.get(first).get("hcf_canbankcard").get(0).get("cardnumber"));
        assertEquals("2", result.get(second).get("hcf_canbankcard").get(0).get("cardnumber"));
        assertFalse(result.containsKey(without));
    }

    @Test
    public void saveOrUpdateCandidatesSavesVersionedTables() {
        Long candidateId = newCandidate();
        // Each list element is one map of entity number to rows. The row names its candidate
        // because the map carries no candidate key.
        Map<String, DynamicObjectCollection> tables = ImmutableMap.of("hcf_cancontactinfo",
                rows(row("hcf_cancontactinfo", "candidate", candidateId, "phone", "5")));
        assertEquals(true, service.saveOrUpdateCandidates(Lists.newArrayList(tables)).get("success"));
        assertEquals("5", service.getSingleRowEntity(candidateId, "hcf_cancontactinfo").get("phone"));
        // A null list is refused with success false rather than an exception.
        assertEquals(false, service.saveOrUpdateCandidates(null).get("success"));
    }

    @Test
    public void saveHisMultiRowEntityReplacesRowsNotSent() {
        Long candidateId = newCandidate();
        // The first save gives a and b their ids and boids. The same objects are reused
        // afterwards, so later calls and checks see those ids.
        DynamicObject a = row("hcf_cancre", "number", "A");
        DynamicObject b = row("hcf_cancre", "number", "B");
        service.saveHisMultiRowEntityWithoutDelete(ImmutableMap.of(candidateId, rows(a, b)), "hcf_cancre");
        b.set("number", "B2");
        // b is resent with a new number and C is new, while a is not sent and must go.
        Map<String, Object> result = service.saveHisMultiRowEntity(
                ImmutableMap.of(candidateId, rows(b, row("hcf_cancre", "number", "C"))), "hcf_cancre");
        assertEquals(true, result.get("success"));
        assertEquals(Sets.newHashSet("B2", "C"), numbers(service.getHisMultiRowEntity(candidateId, "hcf_cancre")));
        // Not just the current row of a but every version under its boid is gone.
        assertEquals(0, query("hcf_cancre", "number", eq("boid", a.getLong("boid"))).length);
    }

    @Test
    public void saveHisMultiRowEntityRefusesOtherEntityAndEmptyInput() {
        Long candidateId = newCandidate();
        // A bank card row sent as hcf_cancre is refused whole, and nothing is stored for the
        // candidate.
        Map<String, Object> result = service.saveHisMultiRowEntity(
                ImmutableMap.of(candidateId, rows(row("hcf_canbankcard"))), "hcf_cancre");
        assertEquals(false, result.get("success"));
        assertEquals(0, service.getHisMultiRowEntity(candidateId, "hcf_cancre").size());
        // An empty map fails as well, with success false.
        assertEquals(false, service.saveHisMultiRowEntity(Collections.emptyMap(), "hcf_cancre").get("success"));
    }

    @Test
    public void saveHisMultiRowEntityWithoutDeleteKeepsOtherRows() {
        Long candidateId = newCandidate();
        // Each call adds to the candidate's rows instead of replacing them, so both A and B stay
        // current.
        service.saveHisMultiRowEntityWithoutDelete(ImmutableMap.of(candidateId, rows(row("hcf_cancre", "number", "A"))), "hcf_cancre");
        service.saveHisMultiRowEntityWithoutDelete(ImmutableMap.of(candidateId, rows(row("hcf_cancre", "number", "B"))), "hcf_cancre");
        assertEquals(Sets.newHashSet("A", "B"), numbers(service.getHisMultiRowEntity(candidateId, "hcf_cancre")));
    }

    @Test
    public void getHisMultiRowEntityAppliesExtraFilters() {
        Long candidateId = newCandidate();
        service.saveHisMultiRowEntityWithoutDelete(ImmutableMap.of(candidateId, rows(
                row("hcf_cancre", "credentialstype", 1L, "number", "A"),
                row("hcf_cancre", "credentialstype", 2L, "number", "B"))), "hcf_cancre");
        // Extra filters narrow the current rows, so credentialstype 2 leaves only B.
        DynamicObjectCollection filtered = service.getHisMultiRowEntity(candidateId, "hcf_cancre",
                new QFilter[] {eq("credentialstype", 2L)});
        assertEquals(Sets.newHashSet("B"), numbers(filtered));
    }

    @Test
    public void saveHisSingleRowEntityNeedsTheCandidateOnTheRow() {
        Long candidateId = newCandidate();
        DynamicObject baseInfo = row("hcf_canbaseinfo", "candidate", candidateId, "lastname", "Li");
        assertEquals(true, service.saveHisSingleRowEntity(ImmutableMap.of(candidateId, baseInfo), "hcf_canbaseinfo").get("success"));
        assertEquals("Li", service.getSingleRowEntity(candidateId, "hcf_canbaseinfo").get("lastname"));
        Long other = newCandidate();
        // This row lacks the candidate field even though the map key names a candidate. The save
        // must fail with a message and store nothing, so the key does not stand in for the field.
        Map<String, Object> result = service.saveHisSingleRowEntity(
                ImmutableMap.of(other, row("hcf_canbaseinfo", "lastname", "Wang")), "hcf_canbaseinfo");
        assertEquals(false, result.get("success"));
        assertNotNull(result.get("message"));
        assertEquals(0, query("hcf_canbaseinfo", "lastname", eq("lastname", "Wang")).length);
    }

    @Test
    public void saveMultiRowEntityReplacesAndWithoutDeleteAdds() {
        Long candidateId = newCandidate();
        DynamicObject x = row("hcf_canbankcard", "cardnumber", "X");
        DynamicObject y = row("hcf_canbankcard", "cardnumber", "Y");
        // x and y get ids here. Resending y with a changed number updates it, while x, not sent,
        // is dropped.
        service.saveMultiRowEntityWithoutDelete(ImmutableMap.of(candidateId, rows(x, y)), "hcf_canbankcard");
        y.set("cardnumber", "Y2");
        service.saveMultiRowEntity(ImmutableMap.of(candidateId, rows(y, row("hcf_canbankcard", "cardnumber", "Z"))), "hcf_canbankcard");
        assertEquals(Sets.newHashSet("Y2", "Z"), cardNumbers(candidateId));
        // An hcf_cancre row sent as a bank card is refused, and the earlier rows stay as they
        // were.
        Map<String, Object> refused = service.saveMultiRowEntity(
                ImmutableMap.of(candidateId, rows(row("hcf_cancre"))), "hcf_canbankcard");
        assertEquals(false, refused.get("success"));
        assertEquals(Sets.newHashSet("Y2", "Z"), cardNumbers(candidateId));
    }

    @Test
    public void deleteByIdRemovesAllVersionsOrThePlainRow() {
        Long candidateId = newCandidate();
        DynamicObject contact = row("hcf_cancontactinfo", "candidate", candidateId);
        // Two saves of the same object leave two versions under one boid.
        service.saveHisSingleRowEntity(ImmutableMap.of(candidateId, contact), "hcf_cancontactinfo");
        service.saveHisSingleRowEntity(ImmutableMap.of(candidateId, contact), "hcf_cancontactinfo");
        // For a versioned entity deleteById takes the boid and removes both versions.
        assertEquals(true, service.deleteById(contact.getLong("boid"), "hcf_cancontactinfo").get("success"));
        assertEquals(0, query("hcf_cancontactinfo", "phone", eq("boid", contact.getLong("boid"))).length);
        DynamicObject x = row("hcf_canbankcard", "cardnumber", "X");
        DynamicObject y = row("hcf_canbankcard", "cardnumber", "Y");
        service.saveMultiRowEntityWithoutDelete(ImmutableMap.of(candidateId, rows(x, y)), "hcf_canbankcard");
        // For a plain entity the ids passed are the row ids.
        service.deleteByIds(Sets.newHashSet(x.getLong("id"), y.getLong("id")), "hcf_canbankcard");
        assertEquals(Collections.emptySet(), cardNumbers(candidateId));
        // Id 0 is refused with success false.
        assertEquals(false, service.deleteById(0L, "hcf_canbankcard").get("success"));
    }

    @Test
    public void deleteByIdNoHisDeletesTheRowGetByIdReads() {
        Long candidateId = newCandidate();
        DynamicObject card = row("hcf_canbankcard", "cardnumber", "X");
        service.saveMultiRowEntityWithoutDelete(ImmutableMap.of(candidateId, rows(card)), "hcf_canbankcard");
        assertEquals("X", service.getById(card.getLong("id"), "hcf_canbankcard").get("cardnumber"));
        // After the plain row is deleted by its id, getById yields null.
        service.deleteByIdNoHis(card.getLong("id"), "hcf_canbankcard");
        assertNull(service.getById(card.getLong("id"), "hcf_canbankcard"));
    }

    @Test
    public void deleteRowEntityDeletesTheCandidatesRows() {
        Long candidateId = newCandidate();
        DynamicObject contact = row("hcf_cancontactinfo", "candidate", candidateId);
        service.saveHisSingleRowEntity(ImmutableMap.of(candidateId, contact), "hcf_cancontactinfo");
        service.saveHisSingleRowEntity(ImmutableMap.of(candidateId, contact), "hcf_cancontactinfo");
        service.saveMultiRowEntityWithoutDelete(ImmutableMap.of(candidateId, rows(row("hcf_canbankcard"))), "hcf_canbankcard");
        // For each listed candidate this must remove every version of the versioned rows as well
        // as the plain rows.
        service.deleteRowEntity("hcf_cancontactinfo", Lists.newArrayList(candidateId));
        service.deleteRowEntity("hcf_canbankcard", Lists.newArrayList(candidateId));
        assertEquals(0, query("hcf_cancontactinfo", "phone", eq("candidate", candidateId)).length);
        assertEquals(Collections.emptySet(), cardNumbers(candidateId));
    }

    @Test
    public void getEntityGivesCurrentRowsInTheLanguage() {
        Long candidateId = newCandidate();
        // A multi-language value stored in two locales. getEntity must return the text for the
        // locale asked, not the LocaleString.
        LocaleString name = new LocaleString();
        name.put("zh_CN", "会计");
        name.put("en_US", "Accountant");
        service.saveMultiRowEntity(ImmutableMap.of(candidateId, rows(row("hcf_canocpqual", "name", name))), "hcf_canocpqual");
        assertEquals("Accountant", service.getEntity(candidateId, "hcf_canocpqual", "en_US").get(0).get("name"));
        DynamicObject contact = row("hcf_cancontactinfo", "candidate", candidateId, "phone", "1");
        service.saveHisSingleRowEntity(ImmutableMap.of(candidateId, contact), "hcf_cancontactinfo");
        service.saveHisSingleRowEntity(ImmutableMap.of(candidateId, contact), "hcf_cancontactinfo");
        List<Map<String, Object>> maps = service.getEntity(candidateId, "hcf_cancontactinfo", "en_US");
        // Two saves leave two versions, but only the current one is listed.
        assertEquals(1, maps.size());
        // The keys are the entity's fields without boid, iscurrentversion and datastatus.
        assertEquals(Sets.newHashSet("id", "candidate", "phone", "email", "emrgphone"), maps.get(0).keySet());
    }

    @Test
    public void queryHcfAttachedDataRefusesOtherEntities() {
        Long candidateId = newCandidate();
        // queryHcfAttachedData also reads the candidate table itself.
        assertEquals(1, query("hcf_candidate", "name", eq("id", candidateId)).length);
        // An entity outside this module yields an empty array rather than an error, even with no
        // filters.
        assertEquals(0, service.queryHcfAttachedData("bos_user", "name", new QFilter[0]).length);
    }

    @Test
    public void saveOrUpdateCandidateMatchesNumberAndAppFile() {
        // number and appfile together identify the candidate, so the second call updates the first
        // candidate instead of making another.
        Map<String, Object> first = service.saveOrUpdateCandidate(ImmutableMap.of("number", "IMP1", "appfile", 3001L, "name", "a"));
        Map<String, Object> second = service.saveOrUpdateCandidate(ImmutableMap.of("number", "IMP1", "appfile", 3001L, "name", "b"));
        assertEquals(first.get("candidateId"), second.get("candidateId"));
        assertEquals("b", service.getCandidateByNumberAppFileId("IMP1", 3001L).get("name"));
        // The same number under another appfile is a different candidate.
        Map<String, Object> other = service.saveOrUpdateCandidate(ImmutableMap.of("number", "IMP1", "appfile", 3002L));
        assertNotEquals(first.get("candidateId"), other.get("candidateId"));
        // Without a number the call fails with success false.
        assertEquals(false, service.saveOrUpdateCandidate(ImmutableMap.of("name", "c")).get("success"));
    }

    @Test
    public void saveBizCandidateSavesANewCandidate() {
        // The service always starts from an empty row here, so this makes a new candidate.
        Map<String, Object> result = service.saveBizCandidate(ImmutableMap.of("number", "BIZ1", "appfile", 4001L));
        assertEquals(true, result.get("success"));
        Long id = (Long) result.get("candidateId");
        assertEquals("BIZ1", service.getCandidateByCandidateIds(Lists.newArrayList(id))[0].get("number"));
        // An empty map is refused before anything is saved.
        assertEquals(false, service.saveBizCandidate(Collections.emptyMap()).get("success"));
    }

    @Test
    public void findCandidateByNumberAndAppFile() {
        service.saveBizCandidate(ImmutableMap.of("number", "F1", "appfile", 5001L));
        assertNotNull(service.getCandidateByNumberAppFileId("F1", 5001L));
        // The lookup needs both values to match.
        assertNull(service.getCandidateByNumberAppFileId("F1", 5002L));
        assertTrue(service.isExistCandidateByAppFileId(5001L));
        // Only candidates linked to the file count, and none was made for 5002.
        assertFalse(service.isExistCandidateByAppFileId(5002L));
    }

    @Test
    public void readCandidatesByIdsAndCurrentBaseInfo() {
        DynamicObject candidate = row("hcf_candidate", "name", "old");
        Long id = service.saveCandidate(candidate);
        candidate.set("name", "new");
        service.saveCandidate(candidate);
        DynamicObject[] current = service.getCandidateByCandidateIds(Lists.newArrayList(id));
        // Of the two versions only the current one comes back, carrying the new name.
        assertEquals(1, current.length);
        assertEquals("new", current[0].get("name"));
        // With no base info row the call returns null.
        assertNull(service.getCurrentCanBaseInfoByCandidateId(id));
        DynamicObject baseInfo = row("hcf_canbaseinfo", "candidate", id, "firstname", "Lei");
        service.saveHisSingleRowEntity(ImmutableMap.of(id, baseInfo), "hcf_canbaseinfo");
        assertEquals("Lei", service.getCurrentCanBaseInfoByCandidateId(id).get("firstname"));
    }

    @Test
    public void updateCancontactInfoMakesOrVersionsTheRow() {
        Long candidateId = newCandidate();
        service.updateCancontactInfo(candidateId, "1", "a@example.com");
        // The second call finds the current contact row and versions it instead of adding a second
        // row.
        service.updateCancontactInfo(candidateId, "2", "b@example.com");
        DynamicObject contact = service.getSingleRowEntity(candidateId, "hcf_cancontactinfo");
        assertEquals("2", contact.get("phone"));
        assertEquals("b@example.com", contact.get("email"));
        // Two rows share the boid: the current one and the archived first version.
        assertEquals(2, query("hcf_cancontactinfo", "phone", eq("boid", contact.getLong("boid"))).length);
    }

    @Test
    public void updateCancreInfoUpdatesOnlyThatType() {
        Long candidateId = newCandidate();
        service.updateCancreInfo(candidateId, 1L, "A");
        service.updateCancreInfo(candidateId, 2L, "B");
        // Type 1 again versions the type 1 row, while type 2 keeps its own row, so the current
        // numbers are A2 and B.
        service.updateCancreInfo(candidateId, 1L, "A2");
        assertEquals(Sets.newHashSet("A2", "B"), numbers(service.getHisMultiRowEntity(candidateId, "hcf_cancre")));
    }

    @Test
    public void attachmentsAreReplacedAndReadByAppFile() {
        // The candidate is tied to application file 6001, which is how its attachments are read
        // back.
        Long candidateId = (Long) service.saveBizCandidate(ImmutableMap.of("number", "AT1", "appfile", 6001L)).get("candidateId");
        service.updateAttachmentToHcf(candidateId, Lists.newArrayList(ImmutableMap.of("name", "cv", "attachgroup", "g1"),
                ImmutableMap.of("name", "photo", "attachgroup", "g2")));
        assertEquals(2, service.getHcfAttachs(6001L).size());
        // A new list replaces every stored attachment of the candidate, so the g2 row is gone and
        // only cv2 remains.
        service.updateAttachmentToHcf(candidateId, Lists.newArrayList(ImmutableMap.of("name", "cv2", "attachgroup", "g1")));
        assertEquals("cv2", service.getHcfAttachs(6001L).get(0).get("name"));
        assertEquals(1, service.getCandidateAttachs(6001L, "g1").length);
        assertEquals(0, service.getCandidateAttachs(6001L, "g2").length);
        // A file with no candidates gives an empty list.
        assertTrue(service.getHcfAttachs(6002L).isEmpty());
    }

    @Test
    public void uploadAttachmentBindsTheHistoryEntry() {
        DynamicObject attachment = row("hcf_canattachment", "name", "scan");
        // 7001 is written to entryid, and the row gets a fresh id because it has none.
        service.uploadAttachment(7001L, attachment);
        DynamicObject[] saved = query("hcf_canattachment", "name", eq("entryid", 7001L));
        assertEquals("scan", saved[0].get("name"));
    }

    /**
     * A candidate with no fields, saved only to get an id that other rows can point to.
     */
    private Long newCandidate() {
        return service.saveCandidate(row("hcf_candidate"));
    }

    /**
     * Reads through the service, which returns archived versions as well as current ones.
     */
    private DynamicObject[] query(String entityNumber, String fields, QFilter... filters) {
        return service.queryHcfAttachedData(entityNumber, fields, filters);
    }

    private Set<Object> cardNumbers(Long candidateId) {
        return values(service.getHisMultiRowEntity(candidateId, "hcf_canbankcard"), "cardnumber");
    }

    private static Set<Object> numbers(DynamicObjectCollection rows) {
        return values(rows, "number");
    }

    private static Set<Object> values(DynamicObjectCollection rows, String field) {
        Set<Object> values = Sets.newHashSet();
        rows.forEach(row -> values.add(row.get(field)));
        return values;
    }

    private static QFilter eq(String field, Object value) {
        return new QFilter(field, QCP.equals, value);
    }

    /**
     * fieldValues alternates field name and value. An odd count throws
     * ArrayIndexOutOfBoundsException at the last name.
     */
    private static DynamicObject row(String entityNumber, Object... fieldValues) {
        DynamicObject row = new HRBaseServiceHelper(entityNumber).generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    /**
     * Wraps the rows in a new collection, the shape the save calls take.
     */
    private static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        Collections.addAll(collection, rows);
        return collection;
    }
}
