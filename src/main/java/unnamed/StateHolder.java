/*
 * HolderBase subclass carrying one Triple fixed at construction; randomInsert passes up unchanged.
 */
package unnamed;

public class StateHolder extends HolderBase {
    private Triple value;
    
    public StateHolder(boolean randomInsert, Triple value) {
        super(randomInsert);
        this.value = value;
    }
    
    public Triple getValue() {
        return value;
    }
}
