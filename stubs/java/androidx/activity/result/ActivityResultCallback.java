/* Stand-in for androidx.activity.result.ActivityResultCallback (see AppCompatActivity). */
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
