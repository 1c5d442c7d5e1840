/*
 * Shows the bill-of-materials neighbourhood of one Asset as a fully expanded tree: its BOM parent
 * if there is one, the asset itself highlighted, and its BOM children below it. setAssetTree must
 * be called before the view is created. The asset is saved to and restored from instance state so
 * the tree can be rebuilt after recreation. Clicking the parent or a child opens a new
 * AssetActivity for that asset by server id.
 */
package com.selrolix.itouchbase.activities.asset.summary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

public class BomFragment extends Fragment{

    private static final String SELECTED_ASSET = "SELECTED_ASSET";
    private static final String TREE_NODE = "TREE_NODE";
    private static final String TREE_VIEW = "TREE_VIEW";
    /**
     * Set through setAssetTree or restored in onCreate; buildTree needs it set.
     */
    private Asset asset;
    private TreeNode treeRoot;
    private AndroidTreeView treeView;
    public void setAssetTree(Asset asset) {
        this.asset = asset;
    }

    /**
     * The root node is created here, and each onCreateView replaces it with a fresh root holding
     * the built subtree.
     */
    public BomFragment(){

        treeRoot = TreeNode.root();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // set bom layout fragment
        ViewGroup bomView = (ViewGroup) inflater.inflate(R.layout.asset_bom_detail, container, false);

        ViewGroup containerView = (ViewGroup) bomView.findViewById(R.id.bomTreeContainer);

        // add tree root node
        treeRoot = TreeNode.root();
        // The root's single child is the subtree from buildTree: the parent node, or the asset
        // node itself when there is no parent.
        treeRoot.addChild(buildTree(bomView));

        // create new tree view
        treeView = new AndroidTreeView(getActivity(), treeRoot);
        treeView.setDefaultAnimation(true);
        treeView.setDefaultContainerStyle(R.style.treeNodeIndentation);
        treeView.setUse2dScroll(false);

        containerView.addView(treeView.getView());

        // expand all tree node
        treeView.expandAll();

        return bomView;

    }

    private TreeNode buildTree(View bomView){

        TreeNode asset2highlight;
        // if assetNode has a parent attach it
        if(this.asset.getBOMParent() != null) {

            // With a parent, the parent becomes the top node and the highlighted asset is, at this
            // point, its only child.
            asset2highlight = new TreeNode(this.asset.getBOMParent()).setViewHolder(new BomItemHolder(this.getContext()));

            TreeNode childNode2highlight = new TreeNode(this.asset).setViewHolder(new BomItemHolder(this.getContext(), true));
            asset2highlight.addChildren(childNode2highlight);
            // Only parent and child nodes get a click listener; the highlighted asset node has
            // none, so tapping it does not open the same asset again.
            asset2highlight.setClickListener(new NavigateToNodeClickListener());
        }else{
            asset2highlight = new TreeNode(this.asset).setViewHolder(new BomItemHolder(this.getContext(), true));
        }

        // attach all assetNode children
        if(this.asset.getBOMChilds().size() > 0){

            // Children are attached under the highlighted asset node. When there is a parent, that
            // node is the parent's child at index 0, which holds because it was the first child
            // added above.
            for(Asset child : this.asset.getBOMChilds()){

                TreeNode childNode = new TreeNode(child).setViewHolder(new BomItemHolder(this.getContext()));
                childNode.setClickListener(new NavigateToNodeClickListener());
                (this.asset.getBOMParent() != null ? asset2highlight.getChildren().get(0) : asset2highlight).addChildren(childNode);

            }
        }

        return asset2highlight;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null){

            // The asset is stored with putSerializable in onSaveInstanceState and read back the
            // same way here.
            this.asset = (Asset) savedInstanceState.getSerializable(SELECTED_ASSET);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(SELECTED_ASSET, this.asset);

    }


    private class NavigateToNodeClickListener implements TreeNode.TreeNodeClickListener{

        @Override
        public void onClick(TreeNode node, Object value) {

            // The node value is the Asset passed to the TreeNode constructor in buildTree.
            Asset target = (Asset) value;


            Intent viewIntent = new Intent(App.getInstance(), AssetActivity.class);

            // The opened activity receives only the asset's server id, under ID_ASSET_TO_DETAIL.
            viewIntent.putExtra("ID_ASSET_TO_DETAIL", target.getServerOId());
            getActivity().startActivity(viewIntent);
        }
    }
}
