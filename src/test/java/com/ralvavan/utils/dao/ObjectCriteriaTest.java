/*
 * Checks that ObjectCriteria turns its conditions into a WHERE clause with ? placeholders plus
 * string parameters, and that a repository from DataBaseManager filters saved rows by it. The
 * store is released before and after each test so rows from one run do not reach the next.
 */
package com.ralvavan.utils.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.ReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.data.DataBaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObjectCriteriaTest
{
    /** Before too: a reader test run earlier may have left the store open on its rows. */
    @Before
    @After
    public void releaseDatabase()
    {
        DataBaseManager.release();
    }

    @Test
    public void conditionsBecomeAWhereClauseWithBoundParameters()
    {
        ObjectCriteria criteria = new ObjectCriteria();
        // The quote in o'neil goes into the parameters, not the clause text, so it needs no
        // escaping.
        criteria.add(new QueryCondition("user_id", "EQ", "o'neil"));
        // Conditions join with AND in the order added; EQ gives =, GT gives >, and the long 5
        // becomes the string "5".
        criteria.add(new QueryCondition("modification_date", "GT", 5L));
        assertEquals("user_id = ? AND modification_date > ?", criteria.getStringConditions());
        assertArrayEquals(new String[]{"o'neil", "5"}, criteria.getParams());

        IRepository<IReferenceCaches> repository =
                DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).getReferenceCachesRepository();
        repository.save(reference("o'neil", 10L));
        repository.save(reference("other", 20L));
        // Only the o'neil row matches both: its user is equal and its date 10 is above 5.
        List<IReferenceCaches> found = repository.find(criteria);
        assertEquals(1, found.size());
        assertEquals(10L, found.get(0).getModificationDate().longValue());

        ObjectCriteria later = new ObjectCriteria();
        later.add(new QueryCondition("modification_date", "GT", 10L));
        // Only the row dated 20 is above 10, so its user is other.
        assertEquals("other", repository.find(later).get(0).getUserId());
    }

    /**
     * appId and refId are the same for every row; only the user and the date set the rows apart.
     */
    private static IReferenceCaches reference(String userId, long date)
    {
        IReferenceCaches reference = new ReferenceCaches();
        reference.setAppId("app");
        reference.setUserId(userId);
        reference.setRefId("issue");
        reference.setModificationDate(date);
        return reference;
    }
}
