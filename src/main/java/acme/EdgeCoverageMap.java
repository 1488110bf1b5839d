/*
 * Records which value pairs have been seen for each pair of positions of the generator's levels
 * array. Each distinct pair owns a flag array sized by the product of their level counts.
 * markVisited sets one flag, counts it in visitedCount and reports whether it was already set.
 * reset() clears every flag and sets the count back to zero.
 */
package acme;

import java.util.Arrays;

class EdgeCoverageMap {
	private final boolean[][][] visited;
	private int visitedCount;
	private int totalSlots;
	final CoveringArrayGenerator generator;

	EdgeCoverageMap(CoveringArrayGenerator generator) {
		this.generator = generator;
		totalSlots = 0;
		visitedCount = 0;
		int k = generator.levels.length - 1;
		visited = new boolean[k][][];
		for (int s = 0; s < k; s++) {
			int k__ = generator.levels.length - 1 - s;
			final boolean[][] visitedFor_s = visited[s] = new boolean[k__][];
			for (int t__ = 0; t__ < k__; t__++) {
				// For example, levels {2,3,4} give pair slots of sizes 6, 8 and 12, so totalSlots
				// is 26. visited[s][t] belongs to the positions s and s+t+1.
				visitedFor_s[t__] = new boolean[generator.levels[s] *
				    generator.levels[s + t__ + 1]];
				totalSlots += visitedFor_s[t__].length;

			}
		}
	}

	void reset() {
		for (int s = 0; s < visited.length; s++) {
			final boolean[][] visitedFor_s = visited[s];
			for (int t__ = 0; t__ < visitedFor_s.length; t__++) {
				Arrays.fill(visitedFor_s[t__], false);
			}
		}
		visitedCount = 0;
	}

	int getVisitedCount() {
		return visitedCount;
	}

	boolean markVisited(int xa, int va, int xb, int vb) {
		if (xa == xb) {
			System.err.println("Seed " + generator.seed);
			throw new IllegalArgumentException("a == b");
		}
		// Arguments are swapped so xa is the smaller position. For example, (2,1,0,1) becomes
		// xa=0, va=1, xb=2, vb=1, which gives t=1 and index 1*4+1=5 with levels {2,3,4}.
		if (xa > xb) {
			final int tmp = xa;
			xa = xb;
			xb = tmp;
			final int tmv = va;
			va = vb;
			vb = tmv;
		}
		final int index = va * generator.levels[xb] + vb;
		final int t__ = xb - xa - 1;
		final boolean wasVisited = visited[xa][t__][index];
		if (!wasVisited) {
			visitedCount++;
			visited[xa][t__][index] = true;
		}
		return wasVisited;
	}

	boolean isVisited(int xa, int va, int xb, int vb) {
		if (xa == xb) {
			System.err.println("Seed " + generator.seed);
			throw new IllegalArgumentException("a == b");
		}
		if (xa > xb) {
			final int tmp = xa;
			xa = xb;
			xb = tmp;
			final int tmv = va;
			va = vb;
			vb = tmv;
		}
		final int index = va * generator.levels[xb] + vb;
		return visited[xa][xb - xa - 1][index];
	}
}
