package acme;

public class ConfigurableTable extends javax.swing.JTable {
}
