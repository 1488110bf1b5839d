package acme;

//#####################################################################################
public class NullViewMarker implements ImportTask{}
