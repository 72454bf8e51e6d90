package app.callbacks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;


import com.callefen.android.auth.EmailLoginFragment;
import com.callefen.android.auth.MissingEmailFragment;
import com.callefen.android.box.BoxSettingsFragment;
import com.callefen.android.home.HomeFragment;
import com.callefen.android.profile.ColorFragment;
import com.callefen.android.settings.BlockedListFragment;

import java.io.IOException;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * One class serves many callback interfaces. The kind field picks the branch each method takes;
 * methods without a switch behave the same for every kind.
 */
public final class ScreenDispatcher
/* Left out of the build (see README):
        implements EventStore.CursorFunction,
        TagDecoder.TagFilter,
        ItemDescriber,
        LibraryVersionComponents.ContextVersionProvider,
        LazyValue.ReadyCallback,
        ReportJsonParsers.Parser,
        InsetsListener,
        Callback {
*/
        implements OnApplyWindowInsetsListener {
    /**
     * Kind numbers are matched against the case labels below, so renumbering a constant moves it
     * to another branch.
     */
    public static final ScreenDispatcher CURSOR_LONG_MAPPER = new ScreenDispatcher(2);
    public static final ScreenDispatcher CURSOR_ADVANCER = new ScreenDispatcher(5);
    public static final ScreenDispatcher INSET_WINDOW = new ScreenDispatcher(6);
    public static final ScreenDispatcher DEFAULT_CURSOR_MAPPER = new ScreenDispatcher(7);
    public static final ScreenDispatcher ROW_FILTER = new ScreenDispatcher(8);
    public static final ScreenDispatcher JSON_FILE_READER = new ScreenDispatcher(9);
    public static final ScreenDispatcher INSET_LOGIN = new ScreenDispatcher(10);
    public static final ScreenDispatcher INSET_MISSING_EMAIL = new ScreenDispatcher(11);
    public static final ScreenDispatcher INSET_BOX_SETTINGS = new ScreenDispatcher(12);
    public static final ScreenDispatcher INSET_HOME = new ScreenDispatcher(13);
    public static final ScreenDispatcher INSET_COLOR = new ScreenDispatcher(14);
    public static final ScreenDispatcher INSET_BLOCKED_LIST = new ScreenDispatcher(15);
    public static final ScreenDispatcher ROW_MAPPER = new ScreenDispatcher(16);
    public static final ScreenDispatcher ROW_VALIDATOR = new ScreenDispatcher(17);
    public final int kind;
    public ScreenDispatcher(int kind) {
        this.kind = kind;
    }

    public Object apply(Object input) {
        // Both branches cast input to Cursor and move it forward one row, so each call consumes a
        // row.
        switch (kind) {
            case 1:
            case 2: {
                Cursor cursor = (Cursor) input;
                // Reads column 0 of the next row. An empty or exhausted cursor yields 0, which
                // cannot be told apart from a stored 0.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : Long.valueOf(0);
            }
            default: {
                Cursor cursor = (Cursor) input;
                // Returns the Boolean from moveToNext: true if a row was there, false once the
                // cursor is past the end.
                return cursor.moveToNext();
            }
        }
    }

/* Left out of the build (see README):
    @Override
    public Object readJson(JsonReader reader) throws IOException {
        switch (kind) {
            case 9: {
                ReportEncoder encoder = ReportJsonParsers.ENCODER;
                // Expects an object; any other token makes beginObject throw before a field is
                // read.
                reader.beginObject();
                String filename = null;
                byte[] contents = null;
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    switch (((String) Objects.requireNonNull(name))) {
                        case "filename":
                            // A repeated key overwrites the earlier value, so the last one wins.
                            filename =
                                    ((String)
                                            Objects.requireNonNull(
                                                    reader.nextString(), "Null filename"));
                            break;
                        case "contents":
                            // Flag 2 is Base64.NO_WRAP. Malformed base64 makes decode throw
                            // IllegalArgumentException.
                            contents =
                                    (byte[])
                                            Objects.requireNonNull(
                                                    Base64.decode(reader.nextString(), 2),
                                                    "Null contents");
                            break;
                        default:
                            // Unknown names are skipped along with their whole value, which keeps
                            // the reader on the next name.
                            reader.skipValue();
                    }
                }
                reader.endObject();
                // Collects every missing name so one exception lists them all. With both absent
                // the message is "Missing required properties: filename contents".
                String missing = "";
                if (filename == null) {
                    missing += " filename";
                }
                if (contents == null) {
                    missing = StringConcat.concat(missing, " contents");
                }
                if (!missing.isEmpty()) {
                    throw new IllegalStateException(StringConcat.concat("Missing required properties:", missing));
                }
                return new ReportFile(filename, contents, null);
            }
            default:
                {
                    // All other kinds hand the reader unchanged to the shared parser.
                    return ReportJsonParsers.parse(reader);
                }
        }
    }

    @Override
*/
    public String getTargetSdkVersion(Object contextObj) {
        Context context = (Context) contextObj;
        ApplicationInfo info = context.getApplicationInfo();
        // An absent ApplicationInfo yields an empty string rather than a version number.
        return info != null ? String.valueOf(info.targetSdkVersion) : "";
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Every branch does the same thing: only the top padding changes, to the top inset. Kinds
        // other than 11 to 15 take the default branch.
        switch (kind) {
            case 11: {
                Intrinsics.checkNotNullExpressionValue(v, "v");
                int top = insets.getSystemWindowInsetTop();
                // The inset replaces the top padding rather than adding to it, so repeated passes
                // don't stack. The insets are returned as received.
                v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
                return insets;
            }
            case 12: {
                Intrinsics.checkNotNullExpressionValue(v, "v");
                int top = insets.getSystemWindowInsetTop();
                v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
                return insets;
            }
            case 13: {
                int i = BoxSettingsFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNullExpressionValue(v, "v");
                int top = insets.getSystemWindowInsetTop();
                v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
                return insets;
            }
            case 14: {
                int i = HomeFragment.START_INDEX;
                Intrinsics.checkNotNullExpressionValue(v, "v");
                int top = insets.getSystemWindowInsetTop();
                v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
                return insets;
            }
            case 15: {
                int i = ColorFragment.ZERO_INDEX;
                Intrinsics.checkNotNullExpressionValue(v, "v");
                int top = insets.getSystemWindowInsetTop();
                v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
                return insets;
            }

            default:
                {
                    int i = BlockedListFragment.INITIAL_VALUE;
                    Intrinsics.checkNotNullExpressionValue(v, "v");
                    int top = insets.getSystemWindowInsetTop();
                    v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
                    return insets;
                }
        }
    }

/* Left out of the build (see README):
    @Override
    public void onEvent(ValueProvider event) {
        LazyValue.ReadyCallback<Object> handler = ComponentHandlers.DEFAULT_CALLBACK;
    }

    @Override
*/
    public boolean matchesCommandCode(int version, int first, int second, int third, int fourth) {
        // accepts the ids 'C','O','M','M' and 'M','L','L','T'; version 2 only checks the first three
        return (first == 67 && second == 79 && third == 77 && (fourth == 77 || version == 2))
                || (first == 77 && second == 76 && third == 76 && (fourth == 84 || version == 2));
    }
/* Left out of the build (see README):

    public String describe(EntryItem item) {
        return ItemFormatter.format(item);
    }
*/
}
