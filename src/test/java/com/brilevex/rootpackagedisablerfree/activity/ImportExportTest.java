/*
 * Robolectric tests for the import/export screen, driven through its path dialog. Set-up resets
 * PackageToggler's static rootStatus and listMode, makes the app profile owner and installs three
 * user packages. Disabling a package therefore means hiding it through the device policy manager.
 * The run helper starts the screen with tag 1 for import or 2 for export, types a path and
 * confirms. Each test then checks the result intent, the written file, which packages are hidden,
 * or the dialog or toast shown. The last test follows the browse button into the file explorer and
 * back.
 */
package com.brilevex.rootpackagedisablerfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.TestSupport;
import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;
import com.brilevex.rootpackagedisablerfree.data.AppPrefs;
import com.brilevex.rootpackagedisablerfree.fileexplorer.FileExplorerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    /**
     * A fresh directory per test, removed afterwards, so exported and imported files never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = TestSupport.context();

    @Before
    public void setUp() {
        // These fields are static and outlive a single test, so they are reset before each one.
        PackageToggler.rootStatus = 0;
        PackageToggler.listMode = 0;
        TestSupport.makeProfileOwner();
        for (String p : new String[]{"com.a", "com.b", "com.c"}) {
            TestSupport.install(p, p, false);
        }
    }

    /** Starts the screen for tag 1 (import) or 2 (export), enters the path and presses the positive button. */
    private ImportExportActivity run(int tag, String path) {
        ImportExportActivity activity = Robolectric.buildActivity(ImportExportActivity.class,
                new Intent(ctx, ImportExportActivity.class).putExtra("import_export_tag", tag)).setup().get();
        // The screen opens its path dialog during setup, so the latest dialog is the one holding
        // file_uri_ed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.file_uri_ed)).setText(path);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the button handler posted, before the caller reads the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private File write(String text) throws Exception {
        File file = tmp.newFile();
        // Written as UTF-8 bytes, so the import reads exactly the given text.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void exportWritesHiddenPackages() throws Exception {
        PackageToggler.disablePackage(ctx, "com.a");
        PackageToggler.disablePackage(ctx, "com.c");
        File file = new File(tmp.getRoot(), "out.xml");
        // Two of the three packages are hidden, so the export must list com.a and com.c and report
        // a count of 2.
        ImportExportActivity activity = run(2, file.getPath());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("import_export_count", 0));
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<string>com.a</string>") && xml.contains("<string>com.c</string>"));
        // com.b stays enabled, so it must not appear anywhere in the file.
        assertFalse(xml.contains("com.b"));
    }

    @Test
    public void importDisablesValidNamesFromXmlOrStringLines() throws Exception {
        // The third entry contains a space and a semicolon; the import rejects it as a package
        // name but still accepts the two valid ones.
        run(1, write("<export>\n<packages>\n<string>com.a</string>\n<string>com.b</string>\n"
                + "<string>x y;z</string>\n</packages>\n</export>\n").getPath());
        assertTrue(TestSupport.isHidden("com.a") && TestSupport.isHidden("com.b"));
        // wasPackageEverHidden shows that no hide call was made for the rejected name at all, not
        // merely that it ended up visible.
        assertFalse(shadowOf(TestSupport.devicePolicyManager()).wasPackageEverHidden("x y;z"));

        // Not XML: the <string> lines are read one by one.
        ImportExportActivity activity = run(1, write("list & more\n  <string>com.c</string>\n").getPath());
        // The indent before the <string> line does not stop com.c from being found, and this
        // fallback path still ends in RESULT_OK.
        assertTrue(TestSupport.isHidden("com.c"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void missingFileAndEmptyExportShowDialogs() {
        // Importing a path that does not exist shows the file-not-found dialog, and confirming
        // that dialog finishes the screen.
        ImportExportActivity activity = run(1, new File(tmp.getRoot(), "none.xml").getPath());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.file_not_found_title), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Nothing is hidden at this point, so an export shows the no-disabled-package dialog
        // instead of writing a file.
        run(2, new File(tmp.getRoot(), "out.xml").getPath());
        assertEquals(ctx.getString(R.string.no_disabled_package_found_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void exportThatCannotWriteShowsErrorAndCloses() throws Exception {
        PackageToggler.disablePackage(ctx, "com.a");
        // A path below a plain file can't be written, even by root.
        ImportExportActivity activity = run(2, tmp.newFile() + "/out.xml");
        // A failed write is reported by a toast, and the screen finishes instead of staying open.
        assertEquals(ctx.getString(R.string.export_error_notify), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void explorerReturnsPickedFileToPathDialog() throws Exception {
        File picked = tmp.newFile("list.xml");
        // A saved path to a different file seeds the dialog, so the final check shows that the
        // picked file replaces it.
        AppPrefs.getInstance(ctx).putString("import_export_filepath", tmp.getRoot() + "/old.xml");
        ImportExportActivity activity = Robolectric.buildActivity(ImportExportActivity.class,
                new Intent(ctx, ImportExportActivity.class).putExtra("import_export_tag", 1)).setup().get();
        // The negative button opens the file explorer rather than cancelling; the intent it starts
        // is replayed below to build the explorer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivity();

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, request).setup().get();
        ListView list = explorer.findViewById(R.id.listview);
        // Rows are matched by file name; clicking list.xml makes the explorer set its result.
        for (int i = 0; i < list.getCount(); i++) {
            if ("list.xml".equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        Intent result = shadowOf(explorer).getResultIntent();
        // The explorer returns the directory and the file name separately, in GetPath and
        // GetFileName.
        assertEquals(tmp.getRoot().getAbsolutePath(), result.getStringExtra("GetPath"));
        assertEquals("list.xml", result.getStringExtra("GetFileName"));

        // Feeding the explorer's result back joins the two parts into the absolute path shown in
        // the path field.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        EditText path = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.file_uri_ed);
        assertEquals(picked.getAbsolutePath(), path.getText().toString());
    }
}
