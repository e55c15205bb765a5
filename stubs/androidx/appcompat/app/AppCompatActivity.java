// Stand-in for androidx AppCompatActivity under its real name: the same activity as androidx.appcompat.app.m.
package androidx.appcompat.app;

public class AppCompatActivity extends m {
}
