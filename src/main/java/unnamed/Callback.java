package unnamed;

public interface Callback {

    void onStart();

    void onResult(Content recording, String filepath);

    void onStop();

}
