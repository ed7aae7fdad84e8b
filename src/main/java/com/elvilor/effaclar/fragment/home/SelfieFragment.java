/*
 * Shows the user's selfies as a three-column grid, takes new ones with an embedded camera, and
 * plays a morph of them. Photos are files in the app's external "morph" directory, mirrored in
 * recyclerObjects behind an "add" tile at position 0. The adapter reads that list and also toggles
 * the play button and empty-state view on each item count. The camera and morph views hide the
 * host's action bar, tab bar and pager swiping, and every close path restores all three. A wobble
 * flag puts the grid in edit mode with delete buttons.
 */
package com.elvilor.effaclar.fragment.home;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.elvilor.effaclar.R;
import com.elvilor.effaclar.activity.TabbedActivityInterface;
import com.elvilor.effaclar.fragment.selfie.SelfieCameraFragment;
import com.elvilor.effaclar.fragment.selfie.SelfieMorph;
import com.elvilor.effaclar.utils.FactoricsTags;
import com.elvilor.effaclar.utils.PermissionUtils;
import com.mstv.factorics.Factorics;

import jack.easycamera.CameraFragment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SelfieFragment extends MainFragment implements SelfieMorph.MorphInterface {

	/**
	 * View types: position 0 is always the add tile and every later position is a photo thumbnail.
	 */
	public static final int ADD_VIEW = 0;
	public static final int THUMBNAIL_VIEW = 1;

	private View selfieMorphView;
	private SelfieMorph selfieMorphFragment;
	private View play;
	private View noSelfies;

	private TabbedActivityInterface tabbedActivityInterface;
	private RecyclerView recycler;

	/**
	 * Edit mode: when true, thumbnails wobble and show their delete button; it is reset on
	 * populate and whenever no photos remain.
	 */
	private boolean wobble;

	/**
	 * Morph callback: hands swiping and the action and tab bars back to the host.
	 */
	@Override
	public void onCloseClicked() {
		tabbedActivityInterface.enableViewPager();
		tabbedActivityInterface.showActionBar();
		tabbedActivityInterface.showTabBar();
	}

	private static final int REQUEST_IMAGE_CAPTURE = 844;
	private SelfieCameraFragment cameraFragment;

	/**
	 * Opens the camera at once if the permission is held; otherwise the result arrives in
	 * onRequestPermissionsResult, which opens it on a grant.
	 */
	public void takePhoto() {
		String[] camera = {Manifest.permission.CAMERA};
		if(PermissionUtils.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
			showCamera();
		} else {
			requestPermissions(camera, PermissionUtils.CAMERA_PERMISSION);
		}
	}

	private void showCamera() {
		tabbedActivityInterface.disableViewPager();
		tabbedActivityInterface.hideActionBar();
		tabbedActivityInterface.hideTabBar();

		cameraFragment = new SelfieCameraFragment();
		cameraFragment.setupPhotoTaking(getActivity().getExternalFilesDir("morph"), 1);
		// onPhotoTaken only tears down the camera and restores the bars; onFinished is what adds
		// the newest file in the morph directory to the grid.
		cameraFragment.listener = new CameraFragment.CameraListener() {
			@Override
			public void onPhotoTaken(int id, Bitmap bitmap) {
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.remove(cameraFragment);
				cameraFragment = null;
				ft.commitAllowingStateLoss();
				tabbedActivityInterface.enableViewPager();
				tabbedActivityInterface.showActionBar();
				tabbedActivityInterface.showTabBar();
			}

			@Override
			public void onFinished() {
				SelfieFragment.this.onPhotoTaken(lastFileModified(getActivity().getExternalFilesDir("morph")));
			}
		};

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.camera_fragment_placeholder, cameraFragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The camera opens only if every requested permission was granted. Any denial, or an empty
		// result array as after an interrupted request, leaves the screen unchanged.
		switch(requestCode) {
			case PermissionUtils.CAMERA_PERMISSION:
				if (grantResults.length == 0) return;
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						return;
					}
				}
				showCamera();
				break;
		}
	}

	/**
	 * Binds the morph child fragment, empty-state, edit and play controls, then the photo grid,
	 * and loads the photo list from disk before returning.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.home_fragment_selfie, container, false);
		selfieMorphView = v.findViewById(R.id.selfie_camera_morph);
		selfieMorphFragment = (SelfieMorph) getChildFragmentManager().findFragmentById(R.id.selfie_camera_morph);


		noSelfies = v.findViewById(R.id.no_selfies);
		v.findViewById(R.id.no_selfies_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		v.findViewById(R.id.edit_photos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wobble = !wobble;
				adapter.notifyDataSetChanged();
			}
		});

		// The morph view starts hidden and is shown only by the play button; onBackPressed hides
		// it again.
		selfieMorphView.setVisibility(View.GONE);
		play = v.findViewById(R.id.material_play);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selfieMorphView.setVisibility(View.VISIBLE);
				selfieMorphFragment.setupFirstImage();
				tabbedActivityInterface.disableViewPager();
				tabbedActivityInterface.hideActionBar();
				tabbedActivityInterface.hideTabBar();
			}
		});

		recycler = v.findViewById(R.id.recycler);
		RecyclerView.ItemAnimator animator = recycler.getItemAnimator();
		// Turn off change animation
		if (animator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
		}
		// Stable ids come from getItemId below, so rebinding after a change keeps each thumbnail
		// tied to its file.
		adapter.setHasStableIds(true);
		recycler.setAdapter(adapter);
		GridLayoutManager layout = new GridLayoutManager(getActivity(), 3);
		recycler.setLayoutManager(layout);

		refreshObjects();

		return v;
	}

	/**
	 * Index 0 holds null as the slot for the add tile; each later index wraps one photo file.
	 */
	private List<RecyclerObject> recyclerObjects = new ArrayList<>();

	private void refreshObjects() {
		recyclerObjects.clear();
		// The null entry is never read: getItemId returns 0 for position 0 and the add tile binds
		// no data.
		recyclerObjects.add(null);

		if (recyclerObjects.size() <= 1) {
			noSelfies.setVisibility(View.VISIBLE);
		} else {
			noSelfies.setVisibility(View.INVISIBLE);
		}

		File[] files = getActivity().getExternalFilesDir("morph").listFiles();
		// Name order is shooting order, the order photos are appended in.
		Arrays.sort(files);
		for (final File f : files) {
			recyclerObjects.add(new RecyclerObject() {
				@Override
				public String getFile() {
					return f.getAbsolutePath();
				}
			});
		}
	}

	/**
	 * Appends the new photo at the end of the list and announces only that one insertion, so
	 * existing tiles are not rebound.
	 */
	private void onPhotoTaken(final File f) {
		recyclerObjects.add(new RecyclerObject() {
			@Override
			public String getFile() {
				return f.getAbsolutePath();
			}
		});
		adapter.notifyItemInserted(recyclerObjects.size() - 1);
	}
	
	/**
	 * Returns the regular file with the newest modification time, or null when the directory holds
	 * no files. Starting from Long.MIN_VALUE means the first file is always taken, even with a
	 * timestamp of 0.
	 */
	public static File lastFileModified(File dir) {
		File[] files = dir.listFiles(new FileFilter() {
		    @Override
		    public boolean accept(File fileObject) {
		        return fileObject.isFile();
		    }
		});
		long lastMod = Long.MIN_VALUE;
		File choice = null;

		for (File file : files) {
			if (file.lastModified() > lastMod) {
				choice = file;
				lastMod = file.lastModified();
			}
		}
		return choice;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		tabbedActivityInterface = (TabbedActivityInterface) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		tabbedActivityInterface = null;
	}

	/**
	 * Closes the top overlay first: the camera, then the morph view. While the morph is recording,
	 * back is consumed but the view stays open. False lets the caller handle back itself.
	 */
	@Override
	public boolean onBackPressed() {
		if(cameraFragment != null) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.remove(cameraFragment);
			cameraFragment = null;
			ft.commitAllowingStateLoss();
			tabbedActivityInterface.enableViewPager();
			tabbedActivityInterface.showActionBar();
			tabbedActivityInterface.showTabBar();
			return true;
		}
		if (selfieMorphView.getVisibility() == View.VISIBLE) {
			if (!selfieMorphFragment.isRecording()) {
				selfieMorphView.setVisibility(View.GONE);
				tabbedActivityInterface.enableViewPager();
				tabbedActivityInterface.showActionBar();
				tabbedActivityInterface.showTabBar();
			}
			return true;
		}
		return false;
	}

	/**
	 * Only ADD_VIEW and THUMBNAIL_VIEW are produced by getItemViewType, so onCreateViewHolder
	 * always returns a holder.
	 */
	private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder v = null;
			switch (viewType) {
				case ADD_VIEW:
					v = new AddViewHolder(parent);
					break;
				case THUMBNAIL_VIEW:
					v = new ThumbnailViewHolder(parent);
					break;
			}
			return v;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (holder.getItemViewType()) {
				case ADD_VIEW:
					((AddViewHolder)holder).bind();
					break;
				case THUMBNAIL_VIEW:
					((ThumbnailViewHolder)holder).bind();
					break;
			}
		}

		@Override
		public int getItemCount() {
			// Play needs the add tile plus at least three photos: a size of 4 shows it, 3 hides
			// it.
			if (recyclerObjects.size() >= 4) {
				play.setVisibility(View.VISIBLE);
			} else {
				play.setVisibility(View.INVISIBLE);
			}
			// A size of 1 means only the add tile is left, so edit mode ends and the empty-state
			// view shows.
			if (recyclerObjects.size() <= 1) {
				wobble = false;
				noSelfies.setVisibility(View.VISIBLE);
			} else {
				noSelfies.setVisibility(View.INVISIBLE);
			}
			return recyclerObjects.size();
		}

		@Override
		public int getItemViewType(int position) {
			return position>0?THUMBNAIL_VIEW:ADD_VIEW;
		}



		@Override
		public long getItemId(int position) {
			// The add tile gets a fixed id of 0; photos use the hash of their absolute path.
			if (position == 0) return 0L;
			return recyclerObjects.get(position).getFile().hashCode();
		}
	};


	public class AddViewHolder extends RecyclerView.ViewHolder {

		public AddViewHolder(ViewGroup parent) {
			super(getActivity().getLayoutInflater().inflate(R.layout.selfie_add_view, parent, false));
			itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// Sets the height to the measured width so the add tile stays square as the
					// grid column width changes.
					itemView.getLayoutParams().height = itemView.getMeasuredWidth();
					itemView.setLayoutParams(itemView.getLayoutParams());
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Factorics.trackEvent(getContext(), FactoricsTags.CAMERA_VIEW, new JSONObject());
					takePhoto();
				}
			});
		}

		public void bind() {

		}
	}

	public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

		private final View content;
		private final ImageView image;
		private final View delete;

		public ThumbnailViewHolder(ViewGroup parent) {
			super(getActivity().getLayoutInflater().inflate(R.layout.selfie_thumbnail, parent, false));

			content = itemView.findViewById(R.id.content);
			image = itemView.findViewById(R.id.image);
			// Runs once: the listener removes itself, and after a 20 ms delay it makes the image
			// as tall as the tile is wide.
			itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							image.getLayoutParams().height = itemView.getMeasuredWidth();
							image.setLayoutParams(image.getLayoutParams());
						}
					}, 20L);
					itemView.removeOnLayoutChangeListener(this);
				}
			});

			delete = itemView.findViewById(R.id.delete);
		}

		public void bind() {


			// Clears any wobble left on a recycled view before this binding decides whether to
			// start it again.
			if (itemView.getAnimation() != null) {
				itemView.getAnimation().cancel();
			}
			itemView.clearAnimation();
			itemView.setAnimation(null);

			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time, so the right file is removed even after
					// earlier deletions have shifted the list.
					int i = getAdapterPosition();
					if (itemView.getAnimation() != null) {
						itemView.getAnimation().cancel();
					}
					itemView.clearAnimation();
					itemView.setAnimation(null);
					RecyclerObject r = recyclerObjects.remove(i);
					File photo = new File(r.getFile());
					photo.delete();
					// A full refresh lets getItemCount reset edit mode and the play and
					// empty-state views for the new size.
					recycler.getAdapter().notifyDataSetChanged();
				}
			});

			String file = recyclerObjects.get(getAdapterPosition()).getFile();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of each side, a sixteenth of the pixels: a 4000x3000 photo
			// loads as 1000x750.
			options.inSampleSize = 4;
			image.setImageBitmap(BitmapFactory.decodeFile(file, options));
			if (wobble) {
				Animation wobbleAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.wobble);
				itemView.startAnimation(wobbleAnimation);
				delete.setVisibility(View.VISIBLE);
			} else {
				if (itemView.getAnimation() != null) {
					itemView.getAnimation().cancel();
				}
				itemView.clearAnimation();
				itemView.setAnimation(null);
				delete.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * One grid entry, resolving to the absolute path of its photo file.
	 */
	public abstract class RecyclerObject {
		public abstract String getFile();
	}

	@Override
	public void populate() {
		super.populate();
		wobble = false;
		refreshObjects();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
