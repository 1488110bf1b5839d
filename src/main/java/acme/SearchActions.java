package acme;

public interface SearchActions {
}
