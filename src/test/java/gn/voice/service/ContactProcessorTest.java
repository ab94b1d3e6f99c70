/*
 * Exercises name lookups on contacts inserted into the contacts provider that TestHost hosts. The
 * @Before step resets the provider and the ContactProcessor singleton, so each test sees only its
 * own contacts.
 */
package gn.voice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import gn.voice.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactProcessorTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** Unknown name: empty map (callers try first names); known name without number: null. */
    @Test
    public void numberLookupTellsNoContactFromNoNumber() {
        // A contact with a name row and no phone rows.
        int noNumber = TestHost.addContact("李四");
        ContactProcessor cp = ContactProcessor.getContactProcessor(ctx);
        // No such contact gives an empty map, while a known contact without numbers gives null.
        assertTrue(cp.getNumberByName("王五").isEmpty());
        assertNull(cp.getNumberByName("李四"));
        assertEquals(Arrays.asList(noNumber), cp.getIdListByTrimName("李四"));
        assertTrue(cp.getIdListByTrimName("王五").isEmpty());
    }

    /** Same-name raw contacts pool their numbers under the label; blanks in names don't count. */
    @Test
    public void numbersOfSameNameContactsAreGroupedByLabel() {
        // The blank in "张 三" is ignored in lookups, so both raw contacts match "张三".
        int a = TestHost.addContact("张 三", "10086", "10010");
        int b = TestHost.addContact("张三", "10086", "95555");
        ContactProcessor cp = ContactProcessor.getContactProcessor(ctx);
        HashMap<String, ArrayList<String>> map = cp.getNumberByName("张三");
        assertEquals(1, map.size());
        // Numbers are pooled in insertion order, a's then b's, with the duplicate 10086 kept once;
        // unlabeled numbers come back under "手机".
        assertEquals(Arrays.asList("10086", "10010", "95555"), map.get("手机"));
        assertEquals(Arrays.asList(a, b), cp.getIdListByTrimName("张三"));
        // The raw-name list keeps names as stored, blank included.
        assertEquals(Arrays.asList("张 三", "张三"), cp.getRawContactNameList());
    }

    @Test
    public void firstNameFollowsTheSurnameOrLeadsAWesternName() {
        TestHost.addContact("王小明", "1");
        TestHost.addContact("John Smith", "2");
        TestHost.addContact("王", "3");
        ContactProcessor cp = ContactProcessor.getContactProcessor(ctx);
        // "小明" matches after the one-character surname; "John" matches the front of the Western
        // name.
        assertEquals(Arrays.asList("王小明"), cp.getNameListByFirstName("小明"));
        assertEquals(Arrays.asList("John Smith"), cp.getNameListByFirstName("John"));
        // A surname alone has no first name after it, so nothing matches.
        assertTrue(cp.getNameListByFirstName("王").isEmpty());
    }
}
