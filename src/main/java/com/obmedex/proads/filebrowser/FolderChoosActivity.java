/*
 * A folder picker screen. It starts on a list of storage roots, which is internal storage plus one
 * removable volume when external storage is mounted. ItemClickListener descends into folders,
 * ButtonClickListener goes back up or returns the choice, and both work on the package-visible
 * fields here and then call loadRoots or loadFiles to redraw. The row list is handed to the
 * adapter once and then cleared and refilled, each change followed by notifyDataSetChanged.
 */
package com.obmedex.proads.filebrowser;

import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obmedex.proads.filebrowser.adapter.FileAdapter;
import com.obmedex.proads.filebrowser.model.FileItem;
import com.obmedex.proads.filebrowser.view.ScrollRecycler;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderChoosActivity extends AppCompatActivity {

    private ScrollRecycler recyclerView;
    private TextView pathView;
    private View centerLayout;
    private View folderBackButton;
    private View selectButton;
    private View addFolderButton;
    private View noDataLayout;

    private FileAdapter adapter;
    private LinearLayoutManager layoutManager;
    private StorageManager storageManager;

    /**
     * Given to the adapter in onCreate, so it is refilled in place rather than reassigned.
     */
    private List<FileItem> items = new ArrayList<>();

    List<FileItem> rootItems = new ArrayList<>();
    /**
     * Null means the root list is showing; onResume, updateCenterVisibility and the button
     * handlers all branch on it.
     */
    File        currentDir = null;          //当前目录
    /**
     * Scroll offsets, newest at index 0: ItemClickListener pushes one when a folder is entered,
     * and the folder back button pops it.
     */
    List<Integer> scrollStack = new ArrayList<Integer>();
    String      pendingName = null;

    View.OnClickListener clickListener = new ButtonClickListener(this);
    FilenameFilter directoryFilter = new DirectoryFilter(this);


    /**
     * 根据是否已进入某个目录更新中间布局的显示
     */
    private void updateCenterVisibility() {
        // The center layout is hidden on the root list and shown inside any folder.
        if (null == currentDir) {
            centerLayout.setVisibility(View.GONE);
        } else {
            centerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_filebrowser);
        recyclerView = findViewById(R.id.recycler_view);
        pathView = findViewById(R.id.this_path);
        centerLayout = findViewById(R.id.layout_center);
        folderBackButton = findViewById(R.id.btn_folder_back);
        selectButton = findViewById(R.id.btn_select);
        addFolderButton = findViewById(R.id.btn_add_folder);
        noDataLayout = findViewById(R.id.layout_no_data);
        pathView.setSelected(true);
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        folderBackButton.setOnClickListener(clickListener);
        selectButton.setOnClickListener(clickListener);
        addFolderButton.setOnClickListener(clickListener);
        adapter = new FileAdapter(items, this);
        adapter.setOnItemClickListener(new ItemClickListener(this));
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.findFirstCompletelyVisibleItemPosition();
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Roots are reloaded only when no folder is open, so coming back to the screen keeps the
        // folder that was in view.
        if (null == currentDir) {
            loadRoots();
        }
    }

    //返回当前滚动值并将其归零
    final int resetScroll() {
        // The returned offset is pushed onto scrollStack, and zeroing it lets the child folder
        // open at the top.
        int vScroll = recyclerView.getScroll(); //获得当前滚动值
        recyclerView.setScroll(0);
        return vScroll;
    }

    //加载根目录
    final void loadRoots() {
        FileItem       curItem;
        items.clear();
        // Internal storage is always the first row and is not highlighted; highlighted rows mark
        // removable volumes, which ItemClickListener handles differently.
        curItem = new FileItem(Environment.getExternalStorageDirectory());
        curItem.setSpaceVisible( true);
        curItem.setName(getResources().getString( R.string.internal_storage));
        curItem.setIconResId(R.mipmap.ic_phone);
        curItem.setHighlighted(false);
        items.add(curItem);
        // rootItems is matched by path in ButtonClickListener, ItemClickListener and
        // findRootOfCurrent.
        rootItems.add(curItem);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            List<String> mMounts;
            // getVolumePaths returns at most one path, from the first removable volume it finds.
            mMounts = getVolumePaths(true);
            for (int i = 0; i < mMounts.size(); i++) {
                curItem = new FileItem(new File(mMounts.get(i)));
                curItem.setIconResId(R.mipmap.ic_sdcard);
                curItem.setSpaceVisible(true);
                curItem.setHighlighted(true);
                curItem.setName( getResources().getString(R.string.sd_memory_card));
                items.add(curItem);
                rootItems.add(curItem);
            }
        }

        adapter.notifyDataSetChanged();
        pathView.setText("/");
        updateCenterVisibility();
    }

    //查找当前目录所在的根目录
    final File findRootOfCurrent() {
        for(int j = 0; j < rootItems.size(); j++) {
            // Matching uses substring containment in list order, so internal storage is tried
            // first; for example /storage/emulated/0/DCIM matches /storage/emulated/0. No match
            // gives null.
            if (currentDir.getAbsolutePath().contains(rootItems.get(j).getFile().getAbsolutePath())) {
                return rootItems.get(j).getFile();
            }
        }
        return null;
    }

    void loadFiles(int vScroll) {
        pathView.setText(currentDir.getAbsolutePath());
        // An unreadable folder gives null, and then only the path label changes while the list and
        // its visibility stay as they were.
        File[] curFiles = currentDir.listFiles(directoryFilter);
        if (null == curFiles)
        { return; }
        items.clear();
        for (int i = 0; i < curFiles.length; i++) {
            FileItem curItem = new FileItem(curFiles[i]);
            curItem.setIconResId(R.mipmap.ic_folder);
            curItem.setName(curFiles[i].getName());
            // Each child's own subfolders are counted for its info text; for example, 3 gives "3 "
            // plus the item string, and an unreadable child shows 0.
            File[] file   = curFiles[i].listFiles(directoryFilter);
            curItem.setSpaceInfo((file != null) ? file.length + " " + getResources().getString(R.string.item)
                                                : "0" + " " + getResources().getString(R.string.item));
            if (!(curItem.getSpaceInfo().equals("-1"))) {
                items.add(curItem);
            }
        }
        // Sorted by String.compareTo on the names, which is case-sensitive, so "Zeta" comes before
        // "alpha".
        Collections.sort(items, new NameComparator(2));
        adapter.notifyDataSetChanged();
        // The saved offset is applied after the refresh, so going back lands where the user left
        // off.
        if (vScroll != 0)
        { recyclerView.scrollBy(0, vScroll); }
        // An empty folder swaps the list for the no-data layout.
        if ((items != null) && (items.size() > 0)) {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        updateCenterVisibility();
    }

    void scrollToFolder(String fName) {
        int  vPos = 0;

        loadFiles(0);
        // The last row with the name wins, and with no match the list scrolls to position 0.
        for (int j = 0; j < items.size(); j++) {
            if (fName.equals(items.get(j).getFile().getName())) {
                vPos = j;
            }
        }
        recyclerView.smoothScrollToPosition(vPos);
        Toast.makeText(FolderChoosActivity.this,
                getResources().getString(R.string.create_folder_success),
                Toast.LENGTH_SHORT).show();
    }

    private List<String> getVolumePaths(boolean bRemovable) {
        List<String> result = new ArrayList<>();
        Class<?> storeVolumeClz;
        Method    methodGetVolList;
        Method    methodGetPath;
        Method    methodIsRemovable;
        Object    volumes;
        Object    volume;
        int         mLength;
        String      mPath;
        Boolean     isRemovable;

        // getVolumeList, getPath and isRemovable are reached by reflection; any of the four caught
        // exceptions leaves the result empty, so only the internal storage row appears.
        storageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
        try {
            storeVolumeClz = Class.forName("android.os.storage.StorageVolume");
            methodGetVolList = storageManager.getClass().getMethod("getVolumeList");
            methodGetPath = storeVolumeClz.getMethod("getPath");
            methodIsRemovable = storeVolumeClz.getMethod("isRemovable");
            volumes = methodGetVolList.invoke(storageManager);
            mLength = Array.getLength(volumes);
            for (int i = 0; i < mLength; i++) {
                volume = Array.get(volumes, i);
                mPath = (String) methodGetPath.invoke(volume);
                isRemovable = (Boolean) methodIsRemovable.invoke(volume);
                // The loop stops at the first volume whose removable flag equals bRemovable.
                if (bRemovable == isRemovable) {
                    result.add(mPath);
                    break;
                }
            }
         }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    class NameComparator implements Comparator<FileItem> {
        int sortMode;

        NameComparator(int sortMode) {
            this.sortMode = sortMode;
        }

        public int compare(FileItem a, FileItem b) {
            // Orders rows by file name alone and maps the comparison to -1, 0 or 1.
            if (a.getFile().getName().compareTo(b.getFile().getName()) > 0)
            { return 1; }
            else
            if (a.getFile().getName().compareTo(b.getFile().getName()) < 0)
            { return -1; }
            else
            { return 0; }
        }
    }
}
