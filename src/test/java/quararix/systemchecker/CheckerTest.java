/*
 * Registers a ListChecker with CompositeModule, looks it up again by id and runs it twice. The
 * test checks that each run's details and problem count replace those of the run before. The
 * problems array is changed on the checker between runs; the registry returns the same object, so
 * each run sees the new array.
 */
package quararix.systemchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

import quararix.composite.CompositeModule;
import quararix.systemchecker.checker.AbstractChecker;

public class CheckerTest {
	/** A check item as another module writes one: it reports the problems it is handed. */
	static class ListChecker extends AbstractChecker {
		/**
		 * Set by the test before each doCheck. A null array would make doCheck throw
		 * NullPointerException.
		 */
		String[] problems;

		ListChecker() {
			// The key under which getCheckItems returns this checker.
			id = "LIST";
		}

		public String getName() {
			return "list";
		}

		public String getDesc() {
			return "reports its list";
		}

		public boolean doCheck() {
			// super.doCheck runs before any detail is added. The second run expects none of the
			// first run's details left, so the order matters.
			super.doCheck();
			for (String p : problems)
				addDetail(p);
			// Inserted at index 0 after the problems, so "header" leads. For example {"a","b"}
			// gives ["header","a","b"].
			addDetail(0, "header");
			setProblemCount(problems.length);
			// Passes only when the list is empty. The count above stays the number of problems and
			// does not include the header line.
			return problems.length == 0;
		}

		public boolean isCanFix() {
			return false;
		}

		public boolean doFix() {
			return false;
		}
	}

	@Test
	public void aRegisteredCheckerRunTwiceKeepsOnlyTheSecondRunsDetails() {
		ListChecker checker = new ListChecker();
		CompositeModule.getInstance().addCheckItem(checker);
		IChecker registered = CompositeModule.getInstance().getCheckItems().get("LIST");
		// The registry must hand back this very instance, since the test later changes problems on
		// checker and runs registered.
		assertSame(checker, registered);

		checker.problems = new String[] { "a", "b" };
		registered.doCheck();
		assertEquals(Arrays.asList("header", "a", "b"), registered.getCheckResult().getDetails());
		assertEquals(2, registered.getCheckResult().getCount());

		checker.problems = new String[] { "c" };
		registered.doCheck();
		assertEquals(Arrays.asList("header", "c"), registered.getCheckResult().getDetails());
		assertEquals(1, registered.getCheckResult().getCount());
	}
}
