package so.shanku.essential.utils.searchUtils;

import java.util.Comparator;

/**
 * Orders brands by their letter, A to Z, with "#" after Z; within a letter, by the pinyin of
 * their names.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		// "#" sorts after every letter; two "#" items go on to the comparisons below.
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		// Both sort letters must be non-null, or this throws NullPointerException.
		int byLetter = o1.getSortLetters().compareTo(o2.getSortLetters());
		if (byLetter != 0) {
			return byLetter;
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSpelling(o1.getName()).toLowerCase().compareTo(parser.getSpelling(o2.getName()).toLowerCase());
	}
}
