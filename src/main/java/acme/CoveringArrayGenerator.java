/*
 * Builds a test matrix that covers value pairs between factors, where factor i takes values 0 to
 * levels[i]-1. The constructor finds a prime-power grid size and fills a strength-2 orthogonal
 * table over it. It then files one BucketItem per factor value into buckets indexed by how many of
 * that value's pairs are still uncovered. Each reset replays a seeded greedy search: it starts
 * rows from items in the highest bucket, marks pairs in the EdgeCoverageMap, and moves items down
 * one bucket per newly covered pair. It repeats until no item is above bucket 0.
 */
package acme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

public class CoveringArrayGenerator extends AbstractIntMatrix {
	/**
	 * Product of all levels, for example {2,3,4} gives 24; getScale reports it.
	 */
	protected long combinationCount = 1;
	private int gridSize;
	private int primeBase;
	private int exponent;
	private int dimensions;
	private int rowLength;
	int[][] rows;
	private Random random;
	final int[] levels;
	long seed;
	private static int[] primes = new int[] { 0x2, 0x3, 0x5, 0x7, 0xb, 0xd, 0x11, 0x13, 0x17, 0x1d, 0x1f, 0x25 };
	private ArrayList[] buckets;
	private BucketItem[][] items;
	private int totalSize;
	private EdgeCoverageMap checker;
	private int[][][][] polynomialTable;

	public CoveringArrayGenerator(int[] aLevels, long aSeed) {
		checker = null;
		polynomialTable = null;
		buckets = null;
		items = null;
		values = aLevels;
		for (int i = 0; i < aLevels.length; i++) {
			combinationCount *= aLevels[i];
		}

		System.out.println((new StringBuilder()).append("Total number of combinations: ").append(combinationCount).toString());
		levels = aLevels.clone();
		seed = aSeed;
		// With fewer than two factors there are no pairs to cover, so the structures stay null and
		// reset yields an empty matrix.
		if (levels.length <= 1) {
			return;
		}
		checker = new EdgeCoverageMap(this);
		polynomialTable = new int[levels.length][][][];
		for (int i = 0; i < polynomialTable.length; i++) {
			polynomialTable[i] = new int[levels[i]][][];
			for (int j = 0; j < levels[i]; j++) {
				polynomialTable[i][j] = new int[levels.length][];
				for (int f = 0; f < levels.length; f++) {
					polynomialTable[i][j][f] = new int[levels[f]];
				}
			}

		}

		// Starts from the largest level, at least 2; for example {2,3,6} gives 6.
		gridSize = 2;
		for (int i = 0; i < levels.length; i++) {
			if (levels[i] > gridSize) {
				gridSize = levels[i];
			}
		}

		// Grow the grid size until it is a prime power.
		search: while (true) {
			int[] candidates = primes;
			int candidateCount = candidates.length;
			int index = 0;
			primeCheck: while (true) {
				if (index >= candidateCount) {
					// No listed prime divides the grid size: check it by trial division.
					int divisor = primes[primes.length - 1] + 2;
					while (true) {
						if (divisor * divisor > gridSize) {
							primeBase = gridSize;
							exponent = 1;
							break;
						}
						if (gridSize % divisor == 0) {
							if ((gridSize & 1) == 0) {
								gridSize++;
								continue search;
							}
							gridSize += 2;
							continue search;
						}
						divisor += 2;
					}
					break;
				}
				int smallestPrime = candidates[index];
				// Repeated division counts the exponent: 8 goes 8, 4, 2, 1, giving primeBase 2 and
				// exponent 3.
				if (gridSize != smallestPrime) {
					exponent = 1;
					int n = gridSize;
					while (true) {
						if (n % smallestPrime != 0) {
							if (exponent > 1) {
								// Divisible, but not a power of this prime.
								if ((gridSize & 1) == 0) {
									gridSize++;
									continue search;
								}
								gridSize += 2;
								continue search;
							}
							index++;
							continue primeCheck;
						}
						n /= smallestPrime;
						if (n == 1) {
							primeBase = smallestPrime;
							break;
						}
						exponent++;
					}
					break;
				}
				primeBase = smallestPrime;
				exponent = 1;
				break;
			}
			break;
		}
		// The table has gridSize² rows of gridSize+1 columns each.
		rowLength = gridSize + 1;
		rows = new int[gridSize * gridSize][];
		if (exponent != 1) {
			// Search a polynomial whose powers of x reach 1 only after gridSize - 1 steps.
			int c[] = new int[exponent];
			int g[] = new int[exponent];
			int start = primeBase * primeBase;
			int q = 1;
			polynomials: while (q < gridSize) {
				int l = q;
				for (int i1 = 0; i1 < exponent; i1++) {
					c[i1] = l % primeBase;
					l /= primeBase;
				}

				for (int i1 = 0; i1 < g.length; i1++) {
					g[i1] = 0;
				}

				g[0] = 1;
				int k = 0;
				do {
					int t = g[g.length - 1];
					for (int i1 = g.length - 1; i1 > 0; i1--) {
						g[i1] = g[i1 - 1];
					}

					g[0] = 0;
					for (int i1 = 0; i1 < g.length; i1++) {
						// Adding primeBase² before the modulo keeps the value non-negative, since
						// the difference is never below -(primeBase-1)².
						int j2 = g[i1] - t * c[i1];
						g[i1] = (j2 + start) % primeBase;
					}

					boolean constant = true;
					for (int i1 = 1; i1 < g.length; i1++) {
						if (g[i1] != 0) {
							constant = false;
							break;
						}
					}

					// Accepts c only when x first returns to 1 after gridSize-1 steps. An earlier
					// constant 1 or 0 rejects it, and the next q is tried.
					if (k == gridSize - 2) {
						if (constant && g[0] == 1) {
							break polynomials;
						}
						break;
					}
					if (constant && (g[0] == 1 || g[0] == 0)) {
						break;
					}
					k++;
				} while (true);
				q++;
			}
			// q only reaches gridSize when no coefficient vector passed.
			if (q == gridSize) {
				throw new IllegalStateException("Could not find good polynomial");
			}
			rows = new int[gridSize * gridSize][];
			for (int r = 0; r < rows.length; r++) {
				rows[r] = new int[rowLength];
			}

			int ai[] = new int[exponent];
			int ai1[] = new int[exponent];
			// Columns 0 and 1 hold a and b, whose digits serve as coefficient vectors. Column col
			// gets a + b·x^(col-2), added digit by digit modulo primeBase.
			for (int r = 0; r < rows.length; r++) {
				int a = r / gridSize;
				rows[r][0] = a;
				int b = r % gridSize;
				rows[r][1] = b;
				for (int g2 = 0; g2 < exponent; g2++) {
					ai[g2] = a % primeBase;
					a /= primeBase;
					ai1[g2] = b % primeBase;
					b /= primeBase;
				}

				int last = rowLength - 1;
				int col = 2;
				do {
					int v = 0;
					int w = 1;
					for (int h = 0; h < exponent; h++) {
						int add = (ai[h] + ai1[h]) % primeBase;
						v += add * w;
						w *= primeBase;
					}

					rows[r][col] = v;
					if (col == last) {
						break;
					}
					// Multiplies the b vector by x for the next column, reducing with c as in the
					// search.
					int h = ai1[ai1.length - 1];
					for (int i1 = ai1.length - 1; i1 > 0; i1--) {
						ai1[i1] = ai1[i1 - 1];
					}

					ai1[0] = 0;
					for (int i1 = 0; i1 < ai1.length; i1++) {
						ai1[i1] = (ai1[i1] - h * c[i1] + start) % primeBase;
					}

					col++;
				} while (true);
			}
		} else {
			// Prime case: with a = r / gridSize and c = r % gridSize, column k ≥ 2 holds (a +
			// c·(k-1)) mod gridSize. For gridSize 3 and r = 5 the row is [1, 2, 0, 2].
			for (int r = 0; r < rows.length; r++) {
				int line[] = new int[rowLength];
				rows[r] = line;
				int a = r / gridSize;
				int c = r % gridSize;
				line[0] = a;
				line[1] = c;
				for (int q2 = 2; q2 < rowLength; q2++) {
					line[q2] = (a + c * (q2 - 1)) % gridSize;
				}

			}

		}
		// Multiplies rowLength by gridSize+1 until it reaches the factor count, counting the
		// steps. For example gridSize 3 with 10 factors goes 4 then 16, so dimensions is 2.
		dimensions = 1;
		for (; rowLength < levels.length; rowLength *= 1 + gridSize) {
			dimensions++;
		}

		totalSize = 0;
		for (int i = 0; i < levels.length; i++) {
			totalSize += levels[i];
		}

		buckets = new ArrayList[totalSize];
		for (int i = 0; i < buckets.length; i++) {
			buckets[i] = new ArrayList();
		}

		items = new BucketItem[levels.length][];
		for (int i = 0; i < levels.length; i++) {
			BucketItem f[] = new BucketItem[levels[i]];
			items[i] = f;
			for (int iFlower = 0; iFlower < f.length; iFlower++) {
				BucketItem current = new BucketItem();
				current.first = i;
				current.second = iFlower;
				// Starts at the number of pairs the value can form with values of other factors;
				// levels {2,3} put factor 0 at 3 and factor 1 at 2. fourth holds the item's index
				// within its bucket list.
				current.third = totalSize - levels[current.first];
				f[iFlower] = current;
				current.fourth = buckets[0].size();
				buckets[0].add(current);
			}

		}

	}

	/**
	 * Constant-time removal: the last entry fills the removed slot and takes over its index, and
	 * the removed item's index becomes -1.
	 */
	private void removeItem(BucketItem itemToRemove) {
		ArrayList v = buckets[itemToRemove.third];
		int j = v.size() - 1;
		BucketItem lastItem = (BucketItem) v.get(j);
		lastItem.fourth = itemToRemove.fourth;
		v.set(itemToRemove.fourth, lastItem);
		v.remove(j);
		itemToRemove.fourth = -1;
	}

	private void addItem(BucketItem itemToAdd) {
		itemToAdd.fourth = buckets[itemToAdd.third].size();
		buckets[itemToAdd.third].add(itemToAdd);
	}

	/**
	 * Runs when one pair of item (i, j) becomes covered, lowering its uncovered count by one
	 * bucket.
	 */
	private void moveItem(int i, int j) {
		BucketItem current = items[i][j];
		removeItem(current);
		current.third--;
		addItem(current);
	}

	@Override
	public void reset() {
		// Seeding with seed and then incrementing it makes each call reproducible yet different
		// from the previous one.
		random = new Random(seed++);
		if (levels.length < 2) {
			matrix = new int[0][];
			return;
		}
		checker.reset();
		BucketItem current;
		// Items sit in bucket 0 from the constructor or from a finished run. Each is re-filed at
		// its starting count before bucket 0 is cleared.
		for (Iterator it = buckets[0].iterator(); it.hasNext(); addItem(current)) {
			current = (BucketItem) it.next();
			current.third = totalSize - levels[current.first];
		}

		buckets[0].clear();
		ArrayList lines = new ArrayList();
		int currentBucket = buckets.length - 1;
		boolean flowerUsed[] = new boolean[levels.length];
		int currentPoint[] = new int[levels.length];
		do {
			if (buckets[currentBucket].size() != 0) {
				ArrayList v = buckets[currentBucket];
				int nItem = v.size();
				BucketItem currentLeft = (BucketItem) v.get(random.nextInt(nItem));
				int candidate[] = new int[levels.length];
				candidate[currentLeft.first] = currentLeft.second;
				int itemVisitedCount = checker.getVisitedCount();
				Arrays.fill(flowerUsed, false);
				flowerUsed[currentLeft.first] = true;
				int currentPointLength = 1;
				currentPoint[0] = currentLeft.first;
				do {
					if (currentPointLength >= levels.length) {
						break;
					}
					int bestGain = 0x80000000;
					int bestItemCount = 0;
					BucketItem bestItem = null;
					// An item in bucket bk has at most bk uncovered pairs, so the scan stops once
					// buckets can no longer beat bestGain. Bucket 0 is never scanned.
					for (int bk = currentBucket; bk > 0 && bk >= bestGain; bk--) {
						for (Iterator it = buckets[bk].iterator(); it.hasNext();) {
							BucketItem test = (BucketItem) it.next();
							if (!flowerUsed[test.first]) {
								int gain = 0;
								for (int m = 0; m < currentPointLength; m++) {
									int flower = currentPoint[m];
									int flower2 = test.first;
									if (!checker.isVisited(flower, candidate[flower], flower2, test.second)) {
										gain++;
									}
								}

								if (gain > bestGain) {
									bestGain = gain;
									bestItem = test;
									bestItemCount = 1;
								} else if (gain == bestGain) {
									bestItemCount++;
									if (random.nextInt(bestItemCount) == 0) {
										bestItem = test;
									}
								}
							}
						}

					}

					if (bestItem != null) {
						for (int m = 0; m < currentPointLength; m++) {
							int flower = currentPoint[m];
							int position = candidate[flower];
							// When markVisited returns false, both values of the pair drop one
							// bucket.
							if (!checker.markVisited(flower, position, bestItem.first, bestItem.second)) {
								moveItem(flower, position);
								moveItem(bestItem.first, bestItem.second);
							}
						}

						currentPoint[currentPointLength++] = bestItem.first;
						candidate[bestItem.first] = bestItem.second;
						flowerUsed[bestItem.first] = true;
						continue;
					}
					// No scanned item remains for the unused factors, so they get random values,
					// and those pairs are not marked.
					for (int flower = 0; flower < levels.length; flower++) {
						if (!flowerUsed[flower]) {
							candidate[flower] = random.nextInt(levels[flower]);
						}
					}

					break;
				} while (true);
				// A row that covers no new pair would make no progress, so the state is rejected.
				if (itemVisitedCount == checker.getVisitedCount()) {
					throw new IllegalStateException("useless line");
				}
				lines.add(candidate);
				continue;
			}
			// The search only steps down once the current bucket is empty; reaching 0 ends it.
			if (--currentBucket <= 0) {
				break;
			}
		} while (true);
		matrix = (int[][]) lines.toArray(new int[lines.size()][]);
	}

	@Override
	public long getScale() {
		return combinationCount;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

}
