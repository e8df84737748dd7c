/*
 * Lets the user export the currently disabled packages to an XML file or import such a file and
 * disable every valid name in it. The launch extra "import_export_tag" picks the mode: 1 imports,
 * 2 exports, and any other value shows the export wording. The screen has no layout of its own and
 * shows only dialogs. A path dialog prefilled from the "import_export_filepath" preference either
 * runs the operation or opens FileExplorerActivity, whose result reopens the dialog with the
 * chosen path. Success returns RESULT_OK with the count, the path and a true flag. Messages and
 * cancel finish the screen without a result.
 */
package com.brilevex.rootpackagedisablerfree.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.brilevex.rootpackagedisablerfree.R;
import com.brilevex.rootpackagedisablerfree.configs.PackageToggler;
import com.brilevex.rootpackagedisablerfree.data.AppPrefs;
import com.brilevex.rootpackagedisablerfree.data.ExportData;
import com.brilevex.rootpackagedisablerfree.fileexplorer.FileExplorerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ImportExportActivity extends BaseActivity {

    /**
     * Accepts one segment of letters, digits, '_', '$' and '.', optionally followed by '/' and a
     * second such segment. "pkg.a/pkg.a.Svc" matches, while "a b" and "a/b/c" do not.
     */
    private static final Pattern PACKAGE_NAME_PATTERN = Pattern.compile("[A-Za-z0-9_$.]+(/[A-Za-z0-9_$.]+)?");

    /**
     * Static, so the value is shared by every instance. onCreate overwrites it only when the
     * launch intent carries extras, and otherwise the value from an earlier launch stays.
     */
    private static int operationType;
    /**
     * Holds whichever dialog is showing, the path dialog or a message dialog, so onStop can
     * dismiss it.
     */
    private AlertDialog dialog;
    private ProgressDialog progressDialog;
    /**
     * Set each time showPathDialog inflates a new layout, so onClickImportExport reads the field
     * from the dialog most recently built.
     */
    private EditText pathInput;
    private AppPrefs prefs;

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps a dialog from outliving the stopped activity's window.
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Writes every disabled package to path, replacing any file already there. On success it
     * returns RESULT_OK with the count and path. With nothing disabled it shows a dialog whose OK
     * closes the screen. If the write fails, the error goes on to the caller.
     */
    private void exportPackages(String path) {
        progressDialog = new ProgressDialog(this);
        ExportData exportData = new ExportData();
        ArrayList<String> disabledPackages = PackageToggler.getDisabledPackages(this);
        // A null or empty list goes to the message dialog, whose OK closes the screen with no file
        // written.
        if (disabledPackages != null && disabledPackages.size() >= 1) {
            exportData.setPackages(disabledPackages);
            File xmlFile = new File(path);
            if (xmlFile.exists()) {
                xmlFile.delete();
                xmlFile = new File(path);
            }
            // Persister maps ExportData to XML through its Simple XML annotations, and the same
            // class is read back in importPackages.
            Serializer serializer = new Persister();
            try {
                serializer.write(exportData, xmlFile);

                Intent intent = new Intent();
                // The count is the number of packages written, for example 4 when four packages
                // are disabled.
                intent.putExtra("import_export_count", disabledPackages.size());
                intent.putExtra("path", path);
                intent.putExtra("import_export_result", true);
                setResult(Activity.RESULT_OK, intent);
                this.finish();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        } else {
            showMessageDialog(getString(R.string.no_disabled_package_found_title), getString(R.string.no_disabled_package_found_content));
        }
    }

    private void importPackages(String path) {
        progressDialog = new ProgressDialog(this);
        File xmlFile = new File(path);
        // A missing file shows a message whose OK finishes the screen with no result set.
        if (!xmlFile.exists()) {
            showMessageDialog(getString(R.string.file_not_found_title), getString(R.string.file_not_found_content));
        } else {
            String[] packages = null;
            Serializer serializer = new Persister();
            try {
                // Strict parsing comes first, and any failure, such as a malformed document, drops
                // into the line scan below.
                ExportData exportData = serializer.read(ExportData.class, xmlFile);
                List<String> packageList = exportData.getPackages();
                packages = packageList.toArray(new String[packageList.size()]);
            } catch (Exception e) {
                // Fall back to picking <string> entries line by line
                try {
                    ArrayList<String> pkgList = new ArrayList<>();
                    try (BufferedReader bufferedReader = new BufferedReader(new FileReader(xmlFile))) {
                        String line;
                        int startIndex = 0, stopIndex = 0;
                        while ((line = bufferedReader.readLine()) != null) {
                            startIndex = line.indexOf("<string>");
                            stopIndex = line.indexOf("</string>");
                            // Only the first pair on each line is taken, and the open tag must
                            // come before the close tag. For example, "  <string>a.b</string>"
                            // yields "a.b", but an entry split across two lines is skipped.
                            if (startIndex!=-1 && stopIndex!=-1 && startIndex<stopIndex) {
                                String pkgName = line.substring(startIndex+"<string>".length(), stopIndex);
                                pkgList.add(pkgName);
                            }
                        }
                    }
                    packages = pkgList.toArray(new String[0]);
                }catch (Exception e1){
                    Crashlytics.logException(e1);
                    showMessageDialog(getString(R.string.file_wrong_format_title), getString(R.string.file_wrong_format_content));
                    e1.printStackTrace();
                    // The dialog's OK ends the screen, with no result.
                    return;
                }
            }
            if (packages != null) {
                for (int i = 0; i < packages.length; i++) {
                    // Names that fail the pattern are passed over without a message. Entries may
                    // be "package/component" strings, and these go to PackageToggler.disable
                    // unchanged.
                    if (isValidPackageName(packages[i])) {
                        PackageToggler.disable(this, packages[i]);
                    }
                }
            }
            Intent intent = new Intent();
            // The count is the number of parsed entries, not the number of disable calls. A file
            // with three entries, one of them invalid, reports 3 after two calls.
            intent.putExtra("import_export_count", packages.length);
            intent.putExtra("path", path);
            intent.putExtra("import_export_result", true);
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }


    private static boolean isValidPackageName(String name) {
        // Null gives false, and matches() requires the whole string to fit the pattern.
        return name != null && PACKAGE_NAME_PATTERN.matcher(name).matches();
    }

    public void openFileExplorer() {
        Intent intent = new Intent(this, FileExplorerActivity.class);
        // The mode goes on under the same key, and request code 1 is the one onActivityResult
        // checks.
        intent.putExtra("import_export_tag", operationType);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Joins folder and file name with '/'. For example, "/sdcard/Download" and "x.xml"
            // give "/sdcard/Download/x.xml". The result is stored so that the reopened path dialog
            // prefills it.
            prefs.putString("import_export_filepath", data.getStringExtra("GetPath") + "/" + data.getStringExtra("GetFileName"));
            showPathDialog();
        } else {
            // Any other outcome, such as a cancelled picker, closes the screen without a result.
            this.finish();
        }
    }

    /**
     * An empty path is ignored. If export throws, a toast is shown and the screen finishes before
     * the import branch is checked.
     */
    public void onClickImportExport() {
        String path = pathInput.getText().toString();
        if (path != null && !path.isEmpty()) {
            // Saved before the operation runs, so the next dialog prefills this path even if the
            // operation fails.
            prefs.putString("import_export_filepath", path);
            try {
                // Export runs only for mode 2. Its exception is caught here because exportPackages
                // rethrows write failures.
                if (operationType == 2) {
                    exportPackages(path);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                Toast.makeText(this, R.string.export_error_notify, Toast.LENGTH_LONG).show();
                this.finish();
                return;
            }
            try {
                // Import runs only for mode 1. A failure here shows a toast without finishing,
                // unlike export.
                if (operationType == 1) {
                    importPackages(path);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                Toast.makeText(this, R.string.import_error_notify, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a fresh dialog on each call, so returning from the file explorer shows a new one with
     * the updated path.
     */
    private void showPathDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_import_export, null);
        TextView title = layout.findViewById(R.id.import_export_intro);
        pathInput = layout.findViewById(R.id.file_uri_ed);

        String posButton;

        // Any mode other than 1 gets the export text, though the click runs an operation only for
        // 1 or 2.
        if (operationType == 1) {
            title.setText(getString(R.string.import_xml_file_intro));
            builder.setTitle(getString(R.string.file_import_from));
            posButton = "Import";
        } else {
            title.setText(getString(R.string.export_xml_file_intro));
            builder.setTitle(getString(R.string.file_export_to));
            posButton = "Export";
        }

        // Falls back to "/sdcard/" followed by the default export file name when no path has been
        // saved yet.
        String curPath = prefs.getString("import_export_filepath", "/sdcard/" + getResources().getString(R.string.default_export_file));
        pathInput.setText("" + curPath);
        builder.setView(layout);
        // Not cancelable, so the dialog closes only through one of its three buttons, and each
        // leads to an operation, the picker or finish.
        builder.setCancelable(false);
        builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onClickImportExport();
            }
        });

        builder.setNegativeButton("Select Path", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The path dialog closes here, and onActivityResult reopens it once the explorer
                // returns a path.
                openFileExplorer();
            }
        });
        builder.setNeutralButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ImportExportActivity.this.finish();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = AppPrefs.getInstance(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, and 0 takes the export wording but runs
            // neither operation.
            operationType = bundle.getInt("import_export_tag");
        }

        // No content view is set, so this dialog is the first thing the user sees.
        showPathDialog();
    }

    private void showMessageDialog(String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("" + title);
        builder.setMessage("" + content);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Every message dialog ends the screen on OK and sets no result.
                ImportExportActivity.this.finish();
            }
        });
        dialog = builder.create();
        dialog.show();
    }
}
