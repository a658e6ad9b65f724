/*
 * Checks UserRepository on the Realm that Robolectric hosts, using small unsaved CandidateUser
 * objects built by the user helper. It covers saving keyed by cpf, single and combined lookups,
 * deletes, and UserPresenter keeping a single stored user. Results are read back as counts through
 * all() or get().
 */
package br.com.dorvaza.money.bases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import br.com.dorvaza.money.model.CandidateUser;
import br.com.dorvaza.money.user.UserPresenter;
import br.com.dorvaza.money.user.repositories.UserRepository;
import io.realm.RealmList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** BaseRepository's queries and writes, and UserPresenter's single stored user. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    private static CandidateUser user(String cpf, String name, long unit) {
        CandidateUser user = new CandidateUser();
        user.setCpf(cpf);
        user.setName(name);
        user.setId_unit(unit);
        return user;
    }

    @Test
    public void saveKeysByCpfAndQueriesCombineTheirConditions() {
        UserRepository users = new UserRepository();
        users.save(user("39053344705", "Ana", 101));
        users.save(user("71460218582", "Carlos", 102));
        // Saving the same cpf again replaces the row instead of adding one, so the name changes
        // and the count stays 2.
        assertEquals("Ana Souza", users.save(user("39053344705", "Ana Souza", 101)).getName());
        assertEquals(2, users.all().size());

        assertNull(users.find("cpf", null));
        assertEquals("Carlos", users.find("id_unit", 102).getName());
        // filter joins its conditions with AND. Unit 101 belongs to Ana, so unit 101 with name
        // Carlos matches nothing, while filterOr below matches either unit.
        assertEquals(0, users.filter(Map.of("id_unit", 101, "name", "Carlos")).size());
        assertEquals(2, users.filterOr("id_unit", 101, 102).size());
        assertEquals(1, users.where("cpf", "39053344705").get().size());
        assertEquals(2, users.get().size());
        // A Long 102L finds the same row as the Int 102 above.
        assertEquals("Carlos", users.find("id_unit", 102L).getName());

        // findOrCreate runs between begin and commit. Unit 101 returns the existing Ana Souza,
        // while unit 0 matches nothing and adds a third row.
        users.begin();
        CandidateUser found = users.findOrCreate("id_unit", 101, null);
        users.findOrCreate("id_unit", 0, null);
        users.commit();
        assertEquals("Ana Souza", found.getName());
        assertEquals(3, users.all().size());
    }

    @Test
    public void dropRemovesTheMatchesOrEverything() {
        UserRepository users = new UserRepository();
        users.save(user("39053344705", "Ana", 101));
        users.save(user("71460218582", "Carlos", 102));
        users.drop(Map.of("id_unit", 102), null);
        assertEquals("Ana", users.all().get(0).getName());
        assertEquals(1, users.all().size());

        boolean[] done = {false};
        // Nothing has unit 999, yet the callback still runs.
        users.drop(Map.of("id_unit", 999), () -> {
            done[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(done[0]);
        RealmList<CandidateUser> list = new RealmList<>();
        // The count is 1 here; Carlos is saved back (2), and dropping the list removes just him
        // (1). The where delete then removes Ana, leaving 0 before Carlos is saved once more.
        list.add(users.save(user("71460218582", "Carlos", 102)));
        users.drop(list, null);
        assertEquals(1, users.all().size());
        users.where("cpf", "39053344705").delete(null);
        users.save(user("71460218582", "Carlos", 102));
        assertEquals(1, users.get().size());
        // A null selection drops every row.
        users.drop(null, null);
        assertTrue(users.all().isEmpty());
    }

    @Test
    public void presenterKeepsOnlyTheLastCreatedUser() {
        UserPresenter presenter = new UserPresenter();
        // Each create replaces the previously stored user, so after two creates one row remains
        // and getUser returns that same object.
        presenter.create(user("39053344705", "Ana", 101));
        CandidateUser carlos = presenter.create(user("71460218582", "Carlos", 102));
        assertEquals("Carlos", carlos.getName());
        assertSame(carlos, presenter.getUser());
        assertEquals(1, new UserRepository().all().size());
        presenter.deleteAll();
        assertNull(presenter.getUser());
        assertTrue(new UserRepository().all().isEmpty());
    }
}
