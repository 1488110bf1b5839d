/*
 * Empty package-private class with no fields or methods.
 */
package acme;

class PlaceholderStub {
}
