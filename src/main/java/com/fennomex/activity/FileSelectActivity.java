/*
 * Keeps a list of chosen local file nodes that is static, so every instance and subclass shares
 * the same selection. Nodes are added without duplicates and removed by file path. updateIndexes
 * then renumbers whatever remains.
 */
package com.fennomex.activity;

import android.view.View;

import com.fennomex.adapter.node.LocalFileNode;

import java.util.ArrayList;
import java.util.List;

public class FileSelectActivity extends XploreActivity {

    protected static List<LocalFileNode> selectedFiles =new ArrayList<LocalFileNode>();
    protected static List<LocalFileNode>  pendingFiles =new ArrayList<LocalFileNode>();

    /**
     * Duplicates are detected by file.filePath, so a different node object for an already selected
     * path is ignored.
     */
    protected void addSelected(LocalFileNode node){
        boolean exist=false;
        for(int i=0;i<selectedFiles.size();i++){
            if(selectedFiles.get(i).file.filePath.equals(node.file.filePath)){
                exist=true;
                break;
            }
        }
        if(!exist){
            selectedFiles.add(node);
        }
    }

    /**
     * Only the first entry with a matching path is removed.
     */
    protected void removeSelected(LocalFileNode node){
        for(int i=0;i<selectedFiles.size();i++){
            if(selectedFiles.get(i).file.filePath.equals(node.file.filePath)){
                selectedFiles.remove(i);
                break;
            }
        }
    }

    /**
     * Assigns 1-based positions in list order. For example, after the first of three entries is
     * removed, the remaining two become 1 and 2. Call it after adding or removing so the indexes
     * match the order.
     */
    protected void updateIndexes(){
        for(int i=0;i<selectedFiles.size();i++){
            selectedFiles.get(i).index=i+1;
        }
    }
    @Override
    public void onClick(View v) {

    }
}
