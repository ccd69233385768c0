package wcds.dataAcquisition.transform;

import hec.csinterface.RmiFileManager;
import hec.data.statistic.Extract;
import hec.data.statistic.ExtractStatistic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import wcds.dbi.ExtractModel;
import wcds.dbi.ExtractStatisticsModel;
import wcds.dbi.Post;
import wcds.dbi.PostModel;
import wcds.dbi.PostStatistic;
import wcds.dbi.PostStatisticsModel;

/**
 * Splits one dependencies file into extract and post streams, loads each model, then reads the
 * file again to link posts and dependent extracts to the extract that opens each block.
 */
public class DependenciesModel {

	// to indicate that an extract with its dependencies follows, or that all following extracts are to be added
	// to the extract with dependencies to build the dependencies list 
	static final String DEPENDENCIES_START = "START";
	static final String DEPENDENCIES_END = "END";

	// to indicate that the extract is from a revised dependencies script which has protected the
	// extract which needs to be saved
	static final String PROTECT_REVISED = ";PROTECTREVISED";

	// dependencies files are stored with the extension 
	static final String EXTRACT_EXTENSION = ".extract";
	static final String POST_EXTENSION = ".post";

	static final boolean DEBUG = false;
	
	ExtractModel _extractModel;
	PostModel _postModel;

	// the dependencies as you might imagine are stored in a map.  each one is keyed based on the 
	// outputting extract while the value is the dependency for it.
	TreeMap _dependencies = new TreeMap();
	
	// the revised extracts are the protected extracts from a dependencies script, keyed by
	// their upper case description
	TreeMap _revisedExtracts = new TreeMap();
	
	// the actual dependencies file associated with this dependencies model
	String _filepath;

	// used to collect and hold all the load statistics while loading
	// posts and extracts.
	ArrayList _loadStatistics = new ArrayList();
	
	/**
	 * Creates a new dependencies model object from a filepath.
	 * Dependency objects are maintained via a map.  Extracts
	 * are only defined at the beginning of a "block".  All Posts
	 * are associated with the prior defined Extract.  All Extracts
	 * are associated with the prior defined Extract if deliminated
	 * via the START and END keywords.
	 * 
	 * @param filepath Filepath of a dependencies file.
	 * @param tz the time zone associated with the dependencies operation
	 */
	public DependenciesModel(String filepath, TimeZone tz ) throws Exception {
		_filepath = filepath;
		// The models are keyed off the dependencies path plus an extension and use unbounded
		// times, since the load is not windowed.
		_extractModel = new ExtractModel(null, filepath + EXTRACT_EXTENSION, Long.MIN_VALUE, Long.MIN_VALUE, tz);
		_postModel = new PostModel(null, filepath + POST_EXTENSION, Long.MIN_VALUE, Long.MIN_VALUE, tz);
	}
	
	/**
	 * 
	 * @return An arraylist of Extract and Post Statistic Objects used for the loading of the dependencies.
	 */
	public ArrayList getStatistics() {
		return _loadStatistics;
	}
	
	/**
	 * Populates the Dependencies Model's dependency map from 
	 * the DependenciesModel filepath.  Any load or syntax errors
	 * result in a return value of false and a partial list of 
	 * Dependency objects being potentially loaded.  If the
	 * file fails to load in its entirety no dependencies should
	 * be assumed.
	 * 
	 * @return True if file successfully loaded, False if failure Examine message logs.
	 */
	public boolean loadFromFile() {

		BufferedReader dependenciesReader = null;
		try {

			//
			// first make streams of extracts and posts and then
			// try to load
			//
			FileReader fr = new FileReader(_filepath);
			dependenciesReader = new BufferedReader(fr);
			
			BufferedWriter extractWriter;
			BufferedWriter postWriter;
			StringWriter extractStringWriter;
			StringWriter postStringWriter;

			extractStringWriter = new StringWriter();
			extractWriter = new BufferedWriter(extractStringWriter);

			postStringWriter = new StringWriter();
			postWriter = new BufferedWriter(postStringWriter);

			int idx,idx2;
			String line = dependenciesReader.readLine();
			while(line != null)  {
				
				// Trimming happens before any prefix test, so indented keywords and comments are
				// still recognised.
				if(line.length() > 0) {
					line = line.trim();
				}
				
				// START and END match only at the start of a line, ignoring case; any line
				// beginning with those letters is dropped from both streams.
				if(line.length() != 0 
						&& line.charAt(0) != '#' 
						&& (line.toUpperCase().indexOf(DEPENDENCIES_START) != 0)
						&& (line.toUpperCase().indexOf(DEPENDENCIES_END) != 0)) {
					
					if(line.charAt(0) == '/')  {
						postWriter.write(line);
						postWriter.newLine();
					}  
					else if(ExtractModel.containsKeyWord(line))  {
						extractWriter.write(line);
						extractWriter.newLine();
					}
					else if(PostModel.containsKeyWord(line))  {
						postWriter.write(line);
						postWriter.newLine();
					}  
					else {
						// Remove the PROTECTREVISED string, it is for internal use only. 
						idx = line.toUpperCase().indexOf(PROTECT_REVISED);
						if(idx != -1) {
							StringBuffer sb = new StringBuffer(line.substring(0,idx));
							String afterKey = line.substring(idx + PROTECT_REVISED.length());
							idx2 = afterKey.indexOf(';');
							if(idx2 != -1)
								sb.append(afterKey.substring(idx2));
							line = sb.toString();
						}
						extractWriter.write(line);
						extractWriter.newLine();
					}
				}
				line = dependenciesReader.readLine();
			}
			dependenciesReader.close();	
			extractWriter.close();
			postWriter.close();
			
			BufferedReader extractReader = new BufferedReader(new StringReader(extractStringWriter.toString()));		
			BufferedReader postReader = new BufferedReader(new StringReader(postStringWriter.toString()));		

			// A failed extract load aborts, while a failed post load below only logs and carries
			// on, so a model with a broken post stream can still return true.
			boolean b = _extractModel.loadFromReader(extractReader);
			if(b == false)  {
				System.out.println("Extract Dependencies failed to load.");
				return false;
			}
			extractReader.close();
			ExtractStatisticsModel extractStats = (ExtractStatisticsModel)_extractModel.getStatistics();
			_loadStatistics.addAll(extractStats.getStatisticsList());		
			BufferedWriter stdout = new BufferedWriter(new OutputStreamWriter(System.out));		
			extractStats.writeErrorsToStream(stdout);
			stdout.flush();

			b = _postModel.loadFromReader(postReader);
			if(b == false)  {
				System.out.println("Post Dependencies failed to load.");
			}
			postReader.close();
			PostStatisticsModel postStats = (PostStatisticsModel)_postModel.getStatistics();
			_loadStatistics.addAll(postStats.getStatisticsList());		
			postStats.writeErrorsToStream(stdout);
			stdout.flush();
		
			
			//
			// now build up the dependencies
			//
			fr = new FileReader(_filepath);
			dependenciesReader = new BufferedReader(fr);
			line = dependenciesReader.readLine();
			boolean addingDependencies = false;
			Dependency dependency = null;
			Post post;
			Extract extract;
			while(line != null)  {

				if(line.length() > 0) {
					line = line.trim();
				}

				// skip posts/extracts
				if(line.length() == 0 
						|| line.charAt(0) == '#' 
						|| ExtractModel.containsKeyWord(line)
						|| PostModel.containsKeyWord(line))  {
					line = dependenciesReader.readLine();
					continue;
				}

				// START and END only switch the mode; both are rejected before any extract has
				// opened a block.
				if((line.toUpperCase().indexOf(DEPENDENCIES_START) == 0)) {
					addingDependencies = true;
					if(dependency == null)  {

						/**
						 * If the dependency is null, that means that an extract has not
						 * yet been defined prior to the START keyword being reached so abort.
						 */

						StringBuffer sb = new StringBuffer("Error: ");
						sb.append(DEPENDENCIES_START);
						sb.append(" found prior to an Extract being defined.");
						System.out.println(sb.toString());
						return false;

					}
					line = dependenciesReader.readLine();					
					continue;

				}

				if((line.toUpperCase().indexOf(DEPENDENCIES_END) == 0)) {
					addingDependencies = false;
					if(dependency == null)  {

						/**
						 * If the dependency is null, that means that an extract has not
						 * yet been defined prior to the END keyword being reached so abort.
						 */

						StringBuffer sb = new StringBuffer("Error: ");
						sb.append(DEPENDENCIES_END);
						sb.append(" found prior to an Extract being defined.");
						System.out.println(sb.toString());
						return false;

					}
					line = dependenciesReader.readLine();					
					continue;
				}

				// Posts attach to the most recent main extract whether or not a START block is
				// open; unknown posts are silently skipped.
				if(line.charAt(0) == '/') {
					post = _postModel.get(line);
					if(dependency == null)  {
						StringBuffer sb = new StringBuffer("Error: Post found prior to an Extract being defined.\n");
						sb.append("Line: ");
						sb.append(line);
						System.out.println(sb.toString());
						return false;
					}					
					if(post != null) {
						dependency.addPost(post);
					}
					line = dependenciesReader.readLine();
					continue;
				}  


				// The PROTECT_REVISED string marks extracts that are kept as revised extracts.
				idx = line.toUpperCase().indexOf(PROTECT_REVISED);
				// A protected extract is recorded only as a revised extract and is never added as
				// a dependency or a new block, whatever the mode.
				if(idx != -1) {
					StringBuffer sb = new StringBuffer(line.substring(0,idx));
					String afterKey = line.substring(idx + PROTECT_REVISED.length());
					idx2 = afterKey.indexOf(';');
					if(idx2 != -1)
						sb.append(afterKey.substring(idx2));
					line = sb.toString();
					extract = _extractModel.get(line);
					if(extract != null)
						_revisedExtracts.put(extract.getConstructTemplate().getDescriptionTx().toString().toUpperCase(),extract);
					line = dependenciesReader.readLine();
					continue;					
				}			
				
				extract = _extractModel.get(line);
				// Inside START..END unknown extracts are skipped, but outside it an unknown
				// extract fails the whole load.
				if(addingDependencies)  {
					if(extract != null)
						dependency.addDependency(extract);
				}
				else // reading in the main extract line
				{
					/**
					 * To make sure at least when defining an Extract
					 * it is successfully defined in the model.
					 */ 
					if(extract == null) {
						StringBuffer sb1 = new StringBuffer("Error defining Extract: ");
						sb1.append(line);
						System.out.println(sb1.toString());
						return false;
					}

					dependency = new Dependency(extract.getConstructTemplate().getDescriptionTx().toString(),extract);
					// Keys are upper case descriptions, so a later extract with the same
					// description replaces the earlier block.
					_dependencies.put(extract.getConstructTemplate().getDescriptionTx().toString().toUpperCase(),dependency);					
				}				
				line = dependenciesReader.readLine();
			}

		} catch (IOException ioe) {
			System.out.println("Error opening File "+ _filepath + " for reading.  " + ioe);
			return false;
		} finally {
			try {
				if(dependenciesReader != null)
					dependenciesReader.close();
			} catch (IOException ioe) {
			}
		}
		return true;
	}


	/**
	 * Lists to system out all Dependency objects.  Safe to
	 * use when the model contains no dependency objects.
	 */
	public void display() {
		Dependency d;
		Object[] keys = _dependencies.keySet().toArray();
		for(int ii = 0; ii < keys.length; ii++) {
			d = (Dependency)_dependencies.get(keys[ii]);
			if(d != null) {
				System.out.println(d.tabulate());
			}			
		}
	}

	/**
	 * Returns the Dependency associated with a descriptionTx.
	 * 
	 * @param desc The DescriptionTx string of the outputting Extract
	 * @return Dependency object associated with the Extract.  Null if none is found.
	 */
	public Dependency get(String desc) {
		return (Dependency)_dependencies.get(desc.toUpperCase());
	}

	/**
	 * 
	 * @return Size of the Dependencies map.
	 */
	public int size() {
		return _dependencies.size();
	}

	/**
	 * Returns the revised extract associated with a descriptionTx.
	 * 
	 * @param desc the descriptionTx of an extract
	 * @return revised extract, or null if there is none
	 */
	public Extract getRevisedExtract(String desc) {
		return (Extract)_revisedExtracts.get(desc.toUpperCase());
	}

	/**
	 * Returns all revised extracts associated with the current dependency model.  There can be none.
	 * 
	 * @return An array of Extracts. 
	 */
	public Extract[] getRevisedExtracts() {

		Extract[] extracts = new Extract[_revisedExtracts.size()];		
		_revisedExtracts.values().toArray(extracts);
		return extracts;

	}
	/**
	 * Returns an unmodifiable map of extracts and their dependencies.  The map is
	 * loaded from loadFromFile().
	 * 
	 * @return Unmodifiable map of extracts and their dependencies. 
	 */
	public Map getDependencies() {
		// The view is read-only, but changes made to the model after this call still show through
		// it.
		return Collections.unmodifiableSortedMap(_dependencies);		
	}


	/**
	 * Builds and returns the post list based on a list of Extract Descriptions and a 
	 * time window specified by the user.  Used for processing dependencies.
	 * 
	 * @param descs Array of string extract decription values.  They are Extract.getConstructTemplate().getDescriptionTx().toString().toUpperCase();
	 * @param fm the file manager
	 * @param filepath path of file to save to
	 * @param startTime start time of the window.
	 * @param endTime end time of the window.
	 * @param tz the time zone associated with start time and end time.
	 * @return PostModel object containing all posts related to the passed in extracts.  Null on error.
	 */
	public PostModel buildPostList(Object[] descs, RmiFileManager fm, String filepath, long startTime, long endTime, TimeZone tz) throws Exception {


		//
		// first build the map of target posts
		//
		TreeMap postMap = new TreeMap();       
		// Posts are keyed by upper case parameter, so a later post with the same parameter
		// replaces an earlier one; each is copied so the window set here does not alter the loaded
		// post.
		for(int ii = 0; ii < descs.length; ii++) {		  
			Dependency dependency = (Dependency)_dependencies.get(descs[ii].toString().toUpperCase());		
			if(dependency != null)  {

				// add the posts of this dependency to the map keyed by
				// parameter.  this ensures only unique Posts are added to list. 
				Post[] postArray = dependency.getPosts();
				// getPosts returns null when a dependency has no posts.
				if(postArray != null) {
					for(int jj = 0; jj < postArray.length; jj++) {
						Post p = new Post(postArray[jj]);
						p.setTimeWindow(startTime, endTime, tz);
						String upperParam = p.getParameter().toUpperCase();
						postMap.put(upperParam,p);
					}
				}
			}    		
		}

		// build the arrayList
		ArrayList posts = new ArrayList(postMap.values());

		// build out the stats
		ArrayList stats = new ArrayList();
		for(int ii = 0; ii < posts.size(); ii++) {
			Post p = (Post)posts.get(ii);			
			stats.add(new PostStatistic(p));		
		}


		try {
			PostModel pm = new PostModel(fm, filepath, startTime, endTime, tz);
			pm.addAll(posts, stats);
			return pm;
		}
		catch(Exception e) {
			System.out.print("Error building post list. " + e);
			return null;
		}          		

	}


	/**
	 * Builds and returns the extract list based on a list of Extract Descriptions and a 
	 * time window specified by the user.  Used for processing dependencies.
	 * 
	 * @param descs Array of string extract decription values.  They are Extract.getConstructTemplate().getDescriptionTx().toString().toUpperCase();
	 * @param fm the file manager
	 * @param filepath path of file to save to
	 * @param startTime start time of the window.
	 * @param endTime end time of the window.
	 * @param tz the time zone associated with start time and end time.
	 * @return ExtractModel object containing all extracts/dependencies related to the passed in extracts.  Null on error.
	 */
	public ExtractModel buildExtractList(Object[] descs, RmiFileManager fm, String filepath, long startTime, long endTime, TimeZone tz) throws Exception {


		//
		// first build the map of target extracts
		//
		TreeMap extractMap = new TreeMap();       
		for(int ii = 0; ii < descs.length; ii++) {
			Dependency dependency = (Dependency)_dependencies.get(descs[ii].toString().toUpperCase());		
			if(dependency != null)  {

				//
				// get all the extracts with their dependencies
				//				
				Extract[] extractAndDependencies = dependency.getExtractAndDependencies();			
				for(int jj = 0; jj < extractAndDependencies.length; jj++) {
					Extract ex = new Extract(extractAndDependencies[jj]);
					ex.setTimeWindow(startTime, endTime, tz);
					String upperParam = extractAndDependencies[jj].getParameter().toUpperCase();				
					// Only a parameter seen for the first time is recursed into; this check also
					// stops endless recursion when dependencies form a cycle, although the later
					// copy still overwrites the map entry.
					Object alreadyThere = extractMap.put(upperParam,ex);

					if(alreadyThere == null) {
						this.recurseDependency(extractAndDependencies[jj],extractMap,startTime,endTime,tz);					
					}
				}
			}    		
		}

		try {
			ArrayList extractList = new ArrayList(extractMap.values());
			ArrayList statList = new ArrayList();
			for(int ii = 0; ii < extractList.size(); ii++) {
				statList.add(new ExtractStatistic((Extract)extractList.get(ii)));		
			}
			ExtractModel em = new ExtractModel(fm, filepath, startTime, endTime, tz);
			em.addAll(extractList, statList);		
			return em;
		}
		catch(Exception e) {
			System.out.println("Error building extract list. " + e);
			return null;
		}          			
	}


	/**
	 * Sub-method for buildExtractList.  This checks for dependencies in a given extract, 
	 * and then recursively steps into any other dependencies via an in order search 
	 * method.
	 * 
	 * @param recurseExtract Extract to see if it has dependencies
	 * @param extractMap Map of Extracts to add any new recursed dependencies to
	 * @param startTime Start time of the window.
	 * @param endTime End time of the window.
	 * @param tz The time zone associated with start time and end time.
	 */
	private void recurseDependency(Extract recurseExtract, TreeMap extractMap,long startTime, long endTime, TimeZone tz) throws Exception {

		// Dependencies are looked up by the extract's description while the map is keyed by
		// parameter, so the two keys need not agree.
		String upperConstructDesc = recurseExtract.getConstructTemplate().getDescriptionTx().toString().toUpperCase();
		Dependency dependency = (Dependency)_dependencies.get(upperConstructDesc);		
		if(dependency == null) return;
		if(!dependency.hasDependencies()) return;

		Extract[] extractAndDependencies = dependency.getExtractAndDependencies();			
		for(int jj = 0; jj < extractAndDependencies.length; jj++) {
			Extract ex = new Extract(extractAndDependencies[jj]);
			ex.setTimeWindow(startTime, endTime, tz);
			String upperParam = extractAndDependencies[jj].getParameter().toUpperCase();						
			Object alreadyThere = extractMap.put(upperParam,ex);
			if(alreadyThere == null) {
				this.recurseDependency(extractAndDependencies[jj],extractMap,startTime,endTime,tz);					
			}
		}		

	}

}
