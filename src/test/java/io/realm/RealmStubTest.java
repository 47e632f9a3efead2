// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

import static org.junit.Assert.*;

import io.realm.annotations.*;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RealmStubTest {
    @RealmClass(name = "member")
    public static class Member extends RealmObject {
        @PrimaryKey String id;
        String name;
        @RealmField(name = "years") int age;
        boolean active;
        Date born;
        @Ignore String note = "fresh"; // not stored
    }

    public static class Team extends RealmObject {
        String title;
        int rank;
        Member captain; // a link
        RealmList<Member> players = new RealmList<>();
        RealmList<Integer> scores = new RealmList<>();
    }

    private RealmConfiguration config;

    @Before
    public void setUp() {
        Realm.init(RuntimeEnvironment.getApplication());
        config = new RealmConfiguration.Builder().name("t-" + UUID.randomUUID() + ".realm").schemaVersion(1).build();
    }

    private static Member member(Realm r, String id, String name, int age) {
        Member m = r.createObject(Member.class, id);
        m.name = name; m.age = age;
        return m;
    }

    private static Team team(Realm r, String title, int rank, Member... players) {
        Team t = r.createObject(Team.class);
        t.title = title; t.rank = rank;
        t.players.addAll(Arrays.asList(players));
        return t;
    }

    private static List<String> titles(List<Team> teams) {
        List<String> out = new ArrayList<>();
        for (Team t : teams) out.add(t.title);
        return out;
    }

    @Test
    public void commitWritesTheFileCancelRestoresAndReopenReads() throws Exception {
        Realm r = Realm.getInstance(config), again = Realm.getInstance(config);
        r.beginTransaction();
        Member ann = member(r, "p1", "Ann", 30);
        ann.born = new Date(1234); ann.note = "not stored";
        Team t = team(r, "Darts", 1, ann, member(r, "p2", "Bob", 40));
        t.captain = ann;
        t.scores.addAll(Arrays.asList(3, 5));
        r.commitTransaction();
        r.beginTransaction(); // cancel puts the committed state back into the same objects
        t.title = "changed"; t.players.remove(0);
        Member tmp = member(r, "p3", "Tmp", 1);
        r.cancelTransaction();
        assertEquals("Darts", t.title);
        assertFalse(tmp.isValid());
        assertEquals(List.of(ann), t.players.subList(0, 1));
        assertEquals(2, r.where(Member.class).count());
        again.close(); r.close(); // the last close drops the in-memory data: reopening reads the file
        assertTrue(r.isClosed() && !t.isValid());
        String json = new String(Files.readAllBytes(Paths.get(config.getPath())), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("\"class\":\"member\"") && json.contains("\"years\":30") && !json.contains("not stored"));
        try (Realm r2 = Realm.getInstance(config)) {
            Team t2 = r2.where(Team.class).findFirst();
            assertNotSame(t, t2);
            assertEquals("Darts", t2.title); assertSame(t2.captain, t2.players.first());
            assertEquals("Bob", t2.players.last().name);
            assertEquals(1234, t2.captain.born.getTime()); assertEquals("fresh", t2.captain.note);
            assertEquals(List.of(3, 5), t2.scores);
            assertTrue(t2.isManaged() && t2.players.isManaged());
        }
    }

    @Test
    public void primaryKeysAndWriteChecks() {
        try (Realm r = Realm.getInstance(config)) {
            assertThrows(IllegalStateException.class, () -> r.createObject(Team.class));
            r.beginTransaction();
            member(r, "a", "A", 1);
            assertThrows(RealmPrimaryKeyConstraintException.class, () -> r.createObject(Member.class, "a"));
            assertThrows(IllegalArgumentException.class, () -> r.createObject(Member.class));
            assertThrows(IllegalArgumentException.class, () -> r.createObject(Team.class, "x"));
            Member dup = new Member(); dup.id = "a";
            assertThrows(RealmPrimaryKeyConstraintException.class, () -> r.copyToRealm(dup));
            r.commitTransaction();
            assertEquals(1, r.where(Member.class).count());
        }
    }

    @Test
    public void dottedPathsSortAndSum() {
        try (Realm r = Realm.getInstance(config)) {
            r.executeTransaction(realm -> {
                Member p0 = member(realm, "p0", "Bob", 20), p1 = member(realm, "p1", "Ann", 21);
                team(realm, "T0", 0, p0);
                team(realm, "T1", 1, p1);
                team(realm, "T2", 2, member(realm, "p2", "Bob", 22));
                team(realm, "T3", 1, p0, p1).captain = p1;
            });
            assertEquals(List.of("T2", "T3", "T0"), titles(r.where(Team.class).equalTo("players.name", "Bob").sort("rank", Sort.DESCENDING).findAll()));
            assertEquals(List.of("T1", "T3"), titles(r.where(Team.class).equalTo("players.years", 21).findAll()));
            assertEquals(List.of("T1", "T3"), titles(r.where(Team.class).equalTo("players.age", 21L).findAll()));
            assertEquals(List.of("T3"), titles(r.where(Team.class).equalTo("captain.name", "Ann").findAll()));
            assertEquals(3, r.where(Team.class).isNull("captain").count());
            assertEquals(2, r.where(Team.class).in("title", new String[]{"T0", "T3"}).count());
            assertEquals(List.of("T0", "T3", "T1", "T2"), titles(r.where(Team.class).findAll()
                    .sort(new String[]{"rank", "title"}, new Sort[]{Sort.ASCENDING, Sort.DESCENDING})));
            assertEquals(4L, r.where(Team.class).sum("rank"));
            Team t3 = r.where(Team.class).equalTo("title", "T3").findFirst();
            assertEquals("p1", t3.players.where().equalTo("name", "Ann").findFirst().id);
            assertEquals(41L, t3.players.sum("age"));
            assertEquals(1, r.where(Team.class).equalTo("rank", 1).findAll().where().equalTo("title", "T1").count());
            assertThrows(IllegalArgumentException.class, () -> r.where(Team.class).equalTo("players.nope", 1));
        }
    }

    @Test
    public void resultsAreLiveAndListenersGetChangeSets() {
        try (Realm r = Realm.getInstance(config)) {
            RealmResults<Member> active = r.where(Member.class).equalTo("active", true).sort("name").findAll();
            List<String> events = new ArrayList<>();
            active.addChangeListener((results, cs) -> events.add(Arrays.toString(cs.getInsertions())
                    + Arrays.toString(cs.getDeletions()) + Arrays.toString(cs.getChanges())));
            int[] commits = {0};
            r.addChangeListener(realm -> commits[0]++);
            r.executeTransaction(realm -> { member(realm, "b", "Bea", 5).active = true; member(realm, "z", "Zed", 6); });
            assertEquals(1, active.size());
            r.executeTransaction(realm -> member(realm, "a", "Al", 7).active = true);
            r.executeTransaction(realm -> active.get(1).age = 50);
            r.executeTransaction(realm -> active.get(0).deleteFromRealm());
            r.executeTransaction(realm -> { });
            assertEquals(List.of("[0][][]", "[0][][]", "[][][1]", "[][0][]"), events);
            assertEquals(5, commits[0]);
            assertThrows(IllegalStateException.class, () -> r.executeTransaction(realm -> {
                active.first().name = "Nope";
                throw new IllegalStateException("rolled back");
            }));
            assertEquals("Bea", active.first().name);
        }
    }

    @Test
    public void copyFromRealmIsDetachedAndMigrationRuns() {
        try (Realm r = Realm.getInstance(config)) {
            r.beginTransaction();
            Team t = team(r, "T", 0, member(r, "c", "Cy", 9));
            t.captain = t.players.first();
            r.commitTransaction();
            Team copy = r.copyFromRealm(t);
            assertFalse(copy.isManaged() || copy.players.isManaged());
            assertNotSame(t.captain, copy.captain);
            assertSame(copy.captain, copy.players.get(0));
            copy.captain.name = "Changed"; assertEquals("Cy", t.captain.name);
            Member cy = t.captain;
            r.executeTransaction(realm -> cy.deleteFromRealm());
            assertTrue(cy.isManaged() && !cy.isValid() && t.captain == null && t.players.isEmpty());
            r.executeTransaction(realm -> member(realm, "m", "Mia", 1));
        }
        long[] seen = new long[2];
        RealmConfiguration v2 = new RealmConfiguration.Builder().name(config.getRealmFileName()).schemaVersion(2)
                .migration((dynamic, oldVersion, newVersion) -> {
                    seen[0] = oldVersion; seen[1] = newVersion;
                    dynamic.getSchema().get("member").addField("extra", int.class);
                    for (DynamicRealmObject m : dynamic.where("member").findAll()) m.setInt("years", m.getInt("years") + 10);
                }).build();
        try (Realm r = Realm.getInstance(v2)) {
            assertEquals(2, r.getVersion());
            assertEquals(11, r.where(Member.class).findFirst().age);
        }
        assertArrayEquals(new long[]{1, 2}, seen);
    }
}
