package wcds.dataAcquisition.transform;

import hec.data.statistic.Extract;

import java.util.ArrayList;
import java.util.List;

import wcds.dbi.Post;

/**
 * Dependency is a class to hold an action for an extract.  The class is
 * used for the processing of extract dependencies.  Contains extract and
 * any posts associated with it.
 */
public class Dependency {

	String _param = null;
	
	Extract _extract = null;
	
	/**
	 * Dependent extracts keep file order, which getExtractAndDependencies relies on.
	 */
	List _extractDependencies = new ArrayList();	
	List _postList = new ArrayList();	

	/**
	 * Create a new dependency object using the param and Builds a dependency object out
	 * of the passed in String and Extract model.
	 * 
	 * @param param String which is the unique identifier of the dependency
	 * @param extract Extract associated with the dependency
	 */
	public Dependency(String param, Extract extract)  {
		_param = param;
		_extract = extract;		
	}

	/** Returns the extract associated with this dependency.
	 * 
	 * @return The extract.
	 */
	public Extract getExtract() {
		return _extract;
	}
	
	public String toString() {
		return _param;		
	}
	
	/**
	 * Tabulates the Dependency object associated with this Extract.  Tabulation is based on the
	 * extract's posts and any associated extract dependencies.
	 * 
	 * @return Formatted String of the Dependency.
	 */
	public String tabulate() {
		StringBuffer sb = new StringBuffer();
		sb.append(_param);
		sb.append("\n");
		if(this.hasPosts()) {
			for(int ii = 0; ii < _postList.size(); ii++) {
				sb.append("    ");
				sb.append(_postList.get(ii));
				sb.append("\n");
			}
		}
		if(this.hasDependencies()) {
			for(int ii = 0; ii < _extractDependencies.size(); ii++) {
				sb.append("    ");
				sb.append(_extractDependencies.get(ii));
				sb.append("\n");
			}			
		}
		return sb.toString();
	}

	/**
	 * Add a post to the dependency.
	 * 
	 * @param post the post to add
	 */
	public void addPost(Post post) {
		_postList.add(post);
	}
	
	/**
	 * Checks to see if the Dependency has posts or not.
	 * 
	 * @return True if it has at least one post, False if none.
	 */
	public boolean hasPosts() {
		if(_postList.size() > 0)
			return true;
		return false;
	}
	
	/**
	 * Returns all Posts associated with the Dependency.  
	 * 
	 * @return An array of the posts.  Can be null.
	 */
	public Post[] getPosts() {
		// Returns null rather than an empty array when there are no posts, so callers must check.
		Post[] posts = null;
		if(this.hasPosts()) {
			posts = new Post[_postList.size()];
			_postList.toArray(posts);
		}
		return posts;
	}

	/**
	 * Add a new extract as a dependency.
	 * 
	 * @param ex the extract to add
	 */
	public void addDependency(Extract ex) {
		_extractDependencies.add(ex);
	}
	
	/**
	 * Checks to see if the Dependency has extract dependencies or not.
	 * 
	 * @return True if the extract has at least one dependency, False if it doesn't
	 */
	public boolean hasDependencies() {
		if(_extractDependencies.size() > 0)
			return true;
		return false;
	}
	
	/**
	 * Returns an array of All the extract dependencies in
	 * "in order" format and the actual Extract.  Always has
	 * at least the one extract for the dependency and all its
	 * dependencies.
	 * 
	 * @return Array of Extracts and their dependencies.
	 */
	public Extract[] getExtractAndDependencies() {
		
		Extract[] extracts = null;
		if(this.hasDependencies()) {
			extracts = new Extract[_extractDependencies.size()+1];
			_extractDependencies.toArray(extracts);
			extracts[extracts.length-1] = _extract;
		} else {
			extracts = new Extract[1];
			extracts[0] = _extract;			
		}
							
		return extracts;
		
	}
	
	
	
}
