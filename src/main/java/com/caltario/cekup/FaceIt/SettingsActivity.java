/*
 * Shows a list of faces, each row pairing an open-mouth drawable with a closed-mouth drawable.
 * onCreate builds a FaceListAdapter from two parallel id arrays and attaches it to the list view.
 * The adapter inflates or reuses one row layout per position and sets both images from the arrays
 * at that position.
 */
package com.caltario.cekup.FaceIt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class SettingsActivity extends Activity {
	
	/**
	 * Parallel arrays: entry n of fOpen and entry n of fClose belong to the same face. fClose
	 * needs at least as many entries, because the count comes from fOpen.
	 */
	int[] fOpen = new int[]{R.drawable.vamp00, R.drawable.smile00};
	int[] fClose = new int[]{R.drawable.vamp11, R.drawable.smile11};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.settings);
		
	    FaceListAdapter adapter = new FaceListAdapter(fOpen,fClose);
	    
	    ListView faces = (ListView)this.findViewById(R.id.ListViewFaces);
	    faces.setAdapter(adapter);
	    
	    
		
		super.onCreate(savedInstanceState);
	}

	
	public class FaceListAdapter extends BaseAdapter { 

	    private int[] mFaceIdOpn, mFaceIdCls;

	    public FaceListAdapter(int[] faceIDOpn,int[] faceIDCls) { 
	    	mFaceIdCls = faceIDCls;
	    	mFaceIdOpn = faceIDOpn;	    	
	    }
	 
	    

	    @Override
	    public int getCount() {
	        // The row count is taken from the open-face array only.
	        return mFaceIdOpn.length;
	    }

	    @Override
	    public Object getItem(int position) {
	        // The item is just the boxed position; the ids themselves are read in getView.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View v = convertView;
	        // A recycled row is reused as is; a new row is inflated only when none is supplied,
	        // and it has no parent.
	        if (v == null) { 
	            LayoutInflater vi = (LayoutInflater)SettingsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.imagepicker, null);
	        }

	        ImageView f1 = (ImageView)v.findViewById(R.id.ImageViewFace01);
	        // Both backgrounds are set on every call because a recycled row still shows the images
	        // of its previous position.
	        f1.setBackgroundResource(mFaceIdOpn[position]);
	        ImageView f2 = (ImageView)v.findViewById(R.id.ImageViewFace02);
	        f2.setBackgroundResource(mFaceIdCls[position]);

	        return v;
	    }
	}
	
}
