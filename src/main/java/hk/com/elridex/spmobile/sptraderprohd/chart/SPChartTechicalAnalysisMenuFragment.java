/*
 * Presents five indicator toggle buttons (SMA, EMA, WMA, Bollinger, SAR) and stores each choice as
 * a boolean in user settings; clicking one on turns the other four off. Each click then tells
 * every registered IndicatorListener to show or hide that one indicator. refreshIndicators replays
 * the stored choices onto the buttons and listeners on each resume and on onShow2, so listeners
 * registered by then receive the full stored state.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartLifecycleListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.IndicatorListener;

import java.util.ArrayList;
import java.util.List;

public class SPChartTechicalAnalysisMenuFragment extends BaseFragment implements ChartSettingsListener, ChartLifecycleListener {
	
	/**
	 * Bound in onCreateView, so they are null before the view exists.
	 */
	private ToggleButton smaToggle, emaToggle, wmaToggle, bollingerToggle, sarToggle; 
	private List<IndicatorListener> indicatorListeners = new ArrayList<IndicatorListener>();

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_chart_ta_menu, container, false);
		
		smaToggle = (ToggleButton) view.findViewById(R.id.toggleButtonSMA);
		emaToggle = (ToggleButton) view.findViewById(R.id.toggleButtonEMA);
		wmaToggle = (ToggleButton) view.findViewById(R.id.toggleButtonWMA);
		bollingerToggle = (ToggleButton) view.findViewById(R.id.toggleButtonBollinger);
		sarToggle = (ToggleButton) view.findViewById(R.id.toggleButtonSAR);
		
		smaToggle.setOnClickListener(new SmaClickListener());
		emaToggle.setOnClickListener(new EmaClickListener());
		wmaToggle.setOnClickListener(new WmaClickListener());
		bollingerToggle.setOnClickListener(new BollingerClickListener());
		sarToggle.setOnClickListener(new SarClickListener());
		
		return view;
	}
	
	public void addIndicatorListener(IndicatorListener listener) {
		
		// A listener already present is not added again, so it gets each event once.
		if(indicatorListeners.contains(listener))
			return;
		
		indicatorListeners.add(listener);
	}
	
	public void removeIndicatorListener(IndicatorListener listener) {
		indicatorListeners.remove(listener);
	}

	@Override
	public void onDestroy() {
		// Emptying the list before super.onDestroy drops the references to listeners even if their
		// owners never unregister.
		indicatorListeners.clear();
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Replays the stored indicator choices each time the fragment resumes.
		refreshIndicators();
	}
	
	@Override
	public void onShow2() {
		// onShow2 triggers the same replay as onResume.
		refreshIndicators();
	}
	
	@Override
	public void onHide2() {
		
	}

	/**
	 * Sets the button and its stored setting together; setChecked does not fire the button's
	 * OnClickListener, so no listener hears of this change.
	 */
	private void setToggle(ToggleButton button, String key, boolean value) {
		
		button.setChecked(value);
		apiApplication.getUserSettings().setBoolean(key, value);
	}
	
	/**
	 * Settings and range notifications are accepted but ignored; the buttons take their state only
	 * from user settings.
	 */
	@Override
	public void onSettingChanged(boolean value) {
		
	}

	@Override
	public void onRangeChanged(ChartInterval interval, ChartRange range) {

		
	}
	
	/**
	 * All five click listeners follow one pattern with their own key and show and hide pair; the
	 * keys must match those read in refreshIndicators, including the spelling ShowSar.
	 */
	class SmaClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// A ToggleButton has already flipped its checked state when onClick runs, so this is
			// the new state the user chose.
			boolean value = smaToggle.isChecked();
			apiApplication.getUserSettings().setBoolean("ShowSMA", value);
			
			// Turning SMA on switches the other four off in both buttons and settings, while
			// turning it off leaves them alone; only the SMA show or hide call reaches the
			// listeners.
			if(value) {
				
				setToggle(emaToggle, "ShowEMA", false);
				setToggle(wmaToggle, "ShowWMA", false);
				setToggle(bollingerToggle, "ShowBollinger", false);
				setToggle(sarToggle, "ShowSar", false);
			}
			
			if(value) {
				for(IndicatorListener indicator: indicatorListeners) {
		        	indicator.showSmaIndicators();
		        }
			} else {
				for(IndicatorListener indicator: indicatorListeners) {
		        	indicator.hideSmaIndicators();
		        }
			}
		}
	}
	
	class EmaClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			boolean value = emaToggle.isChecked();
			apiApplication.getUserSettings().setBoolean("ShowEMA", value);
			
			// Same rule as for SMA: EMA on clears the other four.
			if(value) {

				setToggle(smaToggle, "ShowSMA", false);
				setToggle(wmaToggle, "ShowWMA", false);
				setToggle(bollingerToggle, "ShowBollinger", false);
				setToggle(sarToggle, "ShowSar", false);
			}
			
			if(value) {
				for(IndicatorListener indicator: indicatorListeners) {
		        	indicator.showEmaIndicators();
		        }
			} else {
				for(IndicatorListener indicator: indicatorListeners) {
		        	indicator.hideEmaIndicators();
		        }
			}
		}
	}
	
	class WmaClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			boolean value = wmaToggle.isChecked();
			apiApplication.getUserSettings().setBoolean("ShowWMA", value);
			
			// WMA on clears the other four the same way.
			if(value) {
				
				setToggle(smaToggle, "ShowSMA", false);
				setToggle(emaToggle, "ShowEMA", false);
				setToggle(bollingerToggle, "ShowBollinger", false);
				setToggle(sarToggle, "ShowSar", false);
			}
			
			if(value) {
				for(IndicatorListener indicator: indicatorListeners) {
		        	indicator.showWmaIndicators();
		        }
			} else {
				for(IndicatorListener indicator: indicatorListeners) {
		        	indicator.hideWmaIndicators();
		        }
			}
		}
	}

	class BollingerClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			boolean value = bollingerToggle.isChecked();
			apiApplication.getUserSettings().setBoolean("ShowBollinger", value);
			
			// Bollinger on clears the other four the same way.
			if(value) {

				setToggle(smaToggle, "ShowSMA", false);
				setToggle(emaToggle, "ShowEMA", false);
				setToggle(wmaToggle, "ShowWMA", false);
				setToggle(sarToggle, "ShowSar", false);
			}
			
			if(value) {
				for(IndicatorListener indicator: indicatorListeners) {
		        	indicator.showBollingerIndicators();
		        }
			} else {
				for(IndicatorListener indicator: indicatorListeners) {
		        	indicator.hideBollingerIndicators();
		        }
			}
		}
	}

	class SarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			boolean value = sarToggle.isChecked();
			apiApplication.getUserSettings().setBoolean("ShowSar", value);
			
			// SAR on clears the other four the same way.
			if(value) {
				
				setToggle(smaToggle, "ShowSMA", false);
				setToggle(emaToggle, "ShowEMA", false);
				setToggle(wmaToggle, "ShowWMA", false);
				setToggle(bollingerToggle, "ShowBollinger", false);
			}
			
			if(value) {
				for(IndicatorListener indicator: indicatorListeners) {
		        	indicator.showSarIndicators();
		        }
			} else {
				for(IndicatorListener indicator: indicatorListeners) {
		        	indicator.hideSarIndicators();
		        }
			}
		}
	}
	
	/**
	 * Reads each of the five flags, treating a missing one as false, then sets its button and
	 * calls show or hide on every listener, so all five indicators are sent on every call. For
	 * example, with only ShowWMA stored true, each listener receives hideSma, hideEma, showWma,
	 * hideBollinger and hideSar in that order.
	 */
	public void refreshIndicators() {

		// An exception from any step is logged, not rethrown, and the indicators after that step
		// are skipped.
		try {

            //SMA
            if (apiApplication.getUserSettings().getBoolean("ShowSMA", false) == true) {

                smaToggle.setChecked(true);
                for (IndicatorListener indicator : indicatorListeners) {
                    indicator.showSmaIndicators();
                }
            } else {

                smaToggle.setChecked(false);
                for (IndicatorListener indicator : indicatorListeners) {
                    indicator.hideSmaIndicators();
                }
            }

            //EMA
            if (apiApplication.getUserSettings().getBoolean("ShowEMA", false) == true) {

                emaToggle.setChecked(true);
                for (IndicatorListener indicator : indicatorListeners) {
                    indicator.showEmaIndicators();
                }
            } else {

                emaToggle.setChecked(false);
                for (IndicatorListener indicator : indicatorListeners) {
                    indicator.hideEmaIndicators();
                }
            }

            //WMA
			if(apiApplication.getUserSettings().getBoolean("ShowWMA", false) == true) {
			
				wmaToggle.setChecked(true);
				for(IndicatorListener indicator: indicatorListeners) {
		        	indicator.showWmaIndicators();
		        }
			} else {
			
				wmaToggle.setChecked(false);
				for(IndicatorListener indicator: indicatorListeners) {
		        	indicator.hideWmaIndicators();
		        }
			}

            //Bollinger
            if (apiApplication.getUserSettings().getBoolean("ShowBollinger", false) == true) {

                bollingerToggle.setChecked(true);
                for (IndicatorListener indicator : indicatorListeners) {
                    indicator.showBollingerIndicators();
                }
            } else {

                bollingerToggle.setChecked(false);
                for (IndicatorListener indicator : indicatorListeners) {
                    indicator.hideBollingerIndicators();
                }
            }

            //SAR
            if (apiApplication.getUserSettings().getBoolean("ShowSar", false) == true) {

                sarToggle.setChecked(true);
                for (IndicatorListener indicator : indicatorListeners) {
                    indicator.showSarIndicators();
                }
            } else {

                sarToggle.setChecked(false);
                for (IndicatorListener indicator : indicatorListeners) {
                    indicator.hideSarIndicators();
                }
            }
		} catch(Exception ex) {
			
			SPLog.e(LOG_TAG, "Exception: ", ex);
		}
	}
}
