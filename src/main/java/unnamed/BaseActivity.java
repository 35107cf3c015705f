package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the list screens. */
public class BaseActivity extends AppCompatActivity {
}
