package acme;

/**
 * Bucket entry of CoveringArrayGenerator (factor in first, level in second, remaining pairs in third,
 * position in its bucket in fourth): the existing four-int holder IntQuadruple under the name the generator uses.
 */
class BucketItem extends IntQuadruple {
}
