package acme;

public class DialogOwner {
}
