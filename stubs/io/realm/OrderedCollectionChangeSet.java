// Stand-in for Realm Java (io.realm): a small working replacement, see README.
package io.realm;

/** What changed in a collection since the last notification: indices in the old list (deletions) or the new list. */
public interface OrderedCollectionChangeSet {
    int[] getDeletions();
    int[] getInsertions();
    int[] getChanges();
    Range[] getDeletionRanges();
    Range[] getInsertionRanges();
    Range[] getChangeRanges();

    class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }

        @Override public String toString() { return "startIndex: " + startIndex + ", length: " + length; }
    }
}
