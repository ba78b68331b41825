package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description of a slice game: images cut in stripes to put back together, the ids of the
 * chronometer, score and model elements, the game settings to choose from, and the actions run
 * when a score is saved, the game is won or lost.
 */
public class LESliceDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	private List<FileSource> _images = new ArrayList<FileSource>();
	/**
	 * Defaults to HORIZONTAL. setOrientation stores what it is given, null included.
	 */
	private Orientation _orientation = Orientation.HORIZONTAL;
	/**
	 * The chronometer, score and model fields hold element ids, not values, and stay null until
	 * they are set.
	 */
	private String _chronometer;
	private String _score;
	private String _model;
	/**
	 * An index into _gameSettings. It defaults to 0, the first entry, and no code here checks it
	 * against the list size.
	 */
	private int _defaultSettingsIndex;
	/**
	 * Getter only, so readers add the settings to this list in place.
	 */
	private List<SliceGameSettings> _gameSettings = new ArrayList<SliceGameSettings>();
	/**
	 * The three action lists start empty. Their setters store what they are given, null included.
	 */
	private List<AveActionDescription> _didSaveScoreActions = new ArrayList<AveActionDescription>();
	private List<AveActionDescription> _finishedActions = new ArrayList<AveActionDescription>();
	private List<AveActionDescription> _loseActions = new ArrayList<AveActionDescription>();

	public List<FileSource> getImages() {
		return _images;
	}

	public Orientation getOrientation() {
		return _orientation;
	}

	public void setOrientation(Orientation orientation) {
		_orientation = orientation;
	}

	public String getChronometer() {
		return _chronometer;
	}

	public void setChronometer(String chronometer) {
		_chronometer = chronometer;
	}

	public String getScore() {
		return _score;
	}

	public void setScore(String score) {
		_score = score;
	}

	public String getModel() {
		return _model;
	}

	public void setModel(String model) {
		_model = model;
	}

	public int getDefaultSettingsIndex() {
		return _defaultSettingsIndex;
	}

	public void setDefaultSettingsIndex(int defaultSettingsIndex) {
		_defaultSettingsIndex = defaultSettingsIndex;
	}

	public List<SliceGameSettings> getGameSettings() {
		return _gameSettings;
	}

	public List<AveActionDescription> getDidSaveScoreActions() {
		return _didSaveScoreActions;
	}

	public void setDidSaveScoreActions(List<AveActionDescription> didSaveScoreActions) {
		_didSaveScoreActions = didSaveScoreActions;
	}

	public List<AveActionDescription> getFinishedActions() {
		return _finishedActions;
	}

	public void setFinishedActions(List<AveActionDescription> finishedActions) {
		_finishedActions = finishedActions;
	}

	public List<AveActionDescription> getLoseActions() {
		return _loseActions;
	}

	public void setLoseActions(List<AveActionDescription> loseActions) {
		_loseActions = loseActions;
	}

	/**
	 * The direction of the stripes.
	 */
	public enum Orientation {
		HORIZONTAL, VERTICAL;

		public boolean isVertical() {
			return this == VERTICAL;
		}
	}

	/**
	 * A normal game is won by solving each image in time; a survival game goes on until time runs
	 * out.
	 */
	public enum GameType {
		NORMAL, SURVIVAL;

		public boolean isSurvival() {
			return this == SURVIVAL;
		}
	}

	/**
	 * Stripes of fixed size, of random sizes, or puzzle pieces.
	 */
	public enum SliceMode {
		FIXED_SIZE, RANDOM_SIZE, PUZZLE_MODE
	}

	/**
	 * One level of difficulty: how many images and stripes, the time per stripe (time scale),
	 * shuffling, and the maxima that a survival game grows towards over its iterations.
	 */
	public static class SliceGameSettings implements Serializable {

		private static final long serialVersionUID = 1L;
		private int _imageCount;
		private int _sliceNumber;
		private float _timeScale;
		private boolean _shuffle;
		/**
		 * The maxima and iterationMax default to 0 until they are set, like every number in these
		 * settings.
		 */
		private int _maxImageCount;
		private int _maxSliceNumber;
		private float _maxTimeScale;
		private int _iterationMax;
		/**
		 * The game type defaults to NORMAL and the slice mode to FIXED_SIZE.
		 */
		private GameType _gameType = GameType.NORMAL;
		private SliceMode _sliceMode = SliceMode.FIXED_SIZE;

		public int getImageCount() {
			return _imageCount;
		}

		public void setImageCount(int imageCount) {
			_imageCount = imageCount;
		}

		public int getSliceNumber() {
			return _sliceNumber;
		}

		public void setSliceNumber(int sliceNumber) {
			_sliceNumber = sliceNumber;
		}

		public float getTimeScale() {
			return _timeScale;
		}

		public void setTimeScale(float timeScale) {
			_timeScale = timeScale;
		}

		public boolean shouldShuffle() {
			return _shuffle;
		}

		public void setShuffle(boolean shuffle) {
			_shuffle = shuffle;
		}

		public int getMaxImageCount() {
			return _maxImageCount;
		}

		public void setMaxImageCount(int maxImageCount) {
			_maxImageCount = maxImageCount;
		}

		public int getMaxSliceNumber() {
			return _maxSliceNumber;
		}

		public void setMaxSliceNumber(int maxSliceNumber) {
			_maxSliceNumber = maxSliceNumber;
		}

		public float getMaxTimeScale() {
			return _maxTimeScale;
		}

		public void setMaxTimeScale(float maxTimeScale) {
			_maxTimeScale = maxTimeScale;
		}

		public int getIterationMax() {
			return _iterationMax;
		}

		public void setIterationMax(int iterationMax) {
			_iterationMax = iterationMax;
		}

		public GameType getGameType() {
			return _gameType;
		}

		public void setGameType(GameType gameType) {
			_gameType = gameType;
		}

		public SliceMode getSliceMode() {
			return _sliceMode;
		}

		public void setSliceMode(SliceMode sliceMode) {
			_sliceMode = sliceMode;
		}
	}
}
