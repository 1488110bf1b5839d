package acme;

public class ColumnSpec {
}
