package acme;

/**
 * Interface implemented by classes holding a model.
 */
public interface ModelHolder {

    /**
     * Accesor method to retrieve the model.
     * @return the model
     */
    public Operator getModel();

    /**
     * Accesor method to set the model.
     * @param t the model to be used
     */
    public void setModel(Operator t);

}
