/*
 * Immutable pair of two values, either of which may be null, compared and hashed by both values.
 */
package app.util;

public final class Pair<F, S> {
	public final F first;
	public final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof Pair)) {
			return false;
		}
		Pair p = (Pair) o;
		// A null component matches only null.
		return java.util.Objects.equals(p.first, this.first) && java.util.Objects.equals(p.second, this.second);
	}

	@Override
	public final int hashCode() {
		F f = this.first;
		int i2 = 0;
		int hashCode = f == null ? 0 : f.hashCode();
		S s = this.second;
		if (s != null) {
			i2 = s.hashCode();
		}
		// A null component counts as 0, and XOR makes Pair(a, b) and Pair(b, a) hash alike.
		return hashCode ^ i2;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder("Pair{");
		builder.append(this.first);
		builder.append(" ");
		builder.append(this.second);
		builder.append("}");
		return builder.toString();
	}
}
