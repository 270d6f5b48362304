/*
 * Compares objects by their toString text, and sorts arrays in place under any given order with a
 * shell sort using gaps 3 then 1. The final gap-1 pass is an insertion sort, so the result is
 * fully ordered.
 */
package unnamed;

public final class ToStringSorter implements ObjectOrder {
	private final static ObjectOrder instance = new ToStringSorter();

	private ToStringSorter() {

	}

	public int compare(Object obj1, Object obj2) {
		return obj1.toString().compareTo(obj2.toString());
	}

	public static void shellSort(Object[] a, ObjectOrder order) {
		int gap = 3;
		while (true) {
			for (int i = 0; i < a.length; i++) {
				int j = i;
				Object temp = a[i];
				while ((j >= gap) && (order.compare(a[j - gap], temp) > 0)) {
					a[j] = a[j - gap];
					j = j - gap;
				}
				a[j] = temp;
			}
			if (gap == 1) {
				return;
			}
			gap = gap >> 1;
		}
	}

	public static void sort(Object[] a, ObjectOrder order) {
		shellSort(a, order);
	}
}
