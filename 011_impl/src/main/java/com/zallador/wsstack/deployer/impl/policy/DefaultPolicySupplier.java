package com.zallador.wsstack.deployer.impl.policy;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.deployer.api.policy.AbstractPolicySupplier;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyException;
import com.zallador.wsstack.deployer.api.policy.exceptions.WSSPolicyNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The default implementation for the {@link AbstractPolicySupplier} class.<br>
 * The {@link DefaultPolicySupplier} implementation stores a WS policy in a file
 * whose content can be retrieved as an {@link InputStream} by calling the
 * {@link #getPolicy()} method. The file holds the data of the deployed policy
 * until the {@link #policyUndeployed()} is called, upon which the file is
 * deleted.<br>
 */
public class DefaultPolicySupplier extends AbstractPolicySupplier {
	
	private static int counter = 0;
	  
	private static final Log log = LogFactory.getLog(DefaultPolicySupplier.class);

	/**
	 * The policy file
	 */
	private File policyStore;
	
	/**
	 * The last modified date of the policy file.
	 */
	private long lastModified;
	
	/**
	 * Constructor
	 * 
	 * @param repoLocation
	 *            the location on the file system of the policy repository
	 * @param policyIn
	 *            an input stream over the policy to supply
	 * @throws WSSPolicyException
	 *             when the specified policy file cannot be written
	 * @throws IllegalArgumentException
	 *             when repoLocation is null
	 */
	public DefaultPolicySupplier(File repoLocation, InputStream policyIn)
			throws WSSPolicyException {
	    try {
	        setPolicyFile(writeNewPolicyFile(repoLocation, policyIn));
	    } catch (WSSPolicyException e) {
	        deletePolicyFile();
	        throw e;
	    }
	}
	
	public DefaultPolicySupplier(File policyFile) throws WSSPolicyException {
	    if (policyFile == null || !policyFile.exists()) {
	        throw new WSSPolicyException(Resources.getUnlocalizedMessage("WSSDIE0023",
	                                                                     policyFile)); 
	    }
	   
	    setPolicyFile(policyFile);
	}

	/**
	 * A method to retrieve the {@link InputStream} over the deployed policy.
	 * 
	 * @return an {@link InputStream} over the deployed policy
	 * @throws WSSPolicyNotFoundException
	 *             if the policy file does not exist
	 * @see com.zallador.wsstack.deployer.api.policy.AbstractPolicySupplier#getPolicy()
	 */
	public InputStream getPolicy() throws WSSPolicyNotFoundException {
		if (policyStore == null || !policyStore.exists()) {
			throw new WSSPolicyNotFoundException(
					Resources.getUnlocalizedMessage("WSSDIE0024", policyStore));
		}

		try {
			return new FileInputStream(policyStore);
		} catch (FileNotFoundException e) {
			/*
			 * since we already checked for the existence of the policy file, if
			 * we reach here is because the file was somehow deleted behind our back
			 */
			throw new WSSPolicyNotFoundException(
					Resources.getUnlocalizedMessage("WSSDIE0024", policyStore), new Object[] {e});
		}
	}

	/**
	 * A method to inform the {@link AbstractPolicySupplier} that the policy has
	 * been undeployed. It gives the option to the implementation classes to
	 * release all the resources allocated for storing the data of the
	 * undeployed policy.
	 * 
	 * @see com.zallador.wsstack.deployer.api.policy.AbstractPolicySupplier#policyUndeployed()
	 */
	public void policyUndeployed() {
	    deletePolicyFile();
	}
	
	/**
	 * Writes a new policy file onto the file system and returns the File object associated
     * with it.
	 * 
	 * @param repoLocation
	 *            the location on the file system of the policy repository 
	 * @param in
	 *            the input stream of the policy
	 * @return the path to the file where the new policy is saved out
	 * @throws WSSPolicyException
	 *             in case the creation of the file cannot be completed
	 * @throws IllegalArgumentException
	 *             if the location of the policy repository is null
	 */
	private File writeNewPolicyFile(File repoLocation, InputStream in)
			throws WSSPolicyException {
		
		/*
		 * guard against null argument
		 */
		if (repoLocation == null) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0025"));
		}		
		
		/*
		 *  guard and create (if needed) the policy repository directory
		 */
		if (!repoLocation.exists() && !repoLocation.mkdirs()) {
			throw new WSSPolicyException(
					Resources
							.getUnlocalizedMessage("WSSDIE0028", repoLocation.getPath()));
		}

		File newFile = null;
		OutputStream out = null;
		byte[] buffer = new byte[4096];
		int len = 0;
		StringBuffer fileName = new StringBuffer();
		fileName.append("wsspolicy_");
		fileName.append(System.currentTimeMillis());
		fileName.append("_");
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMinimumIntegerDigits(4);
		formatter.setGroupingUsed(false);
		fileName.append(formatter.format(counter++));
		fileName.append(".policy");
		newFile = new File(repoLocation, fileName.toString());
		try {
			out = new FileOutputStream(newFile.getAbsolutePath());
			while (-1 != (len = in.read(buffer))) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			LogUtils.logError(log, e, "WSSDIE0009");
			throw new WSSPolicyException(Resources
					.getUnlocalizedMessage("WSSDIE0026"), e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtils.logError(log, e, "WSSDIE0027");
				}
			}
		}
		return newFile;
	}
	
	   private void deletePolicyFile() {
	        if (policyStore != null && policyStore.exists()) {
    	        if (!policyStore.delete()) {
    	            LogUtils.logError(log, "WSSDIE0029");
    	        }
	        }
	    }
	   
       /**
        * @return the policyFile
        */
       public File getPolicyFile() {
           return policyStore;
       }
       
       /**
       * @return the lastModified
       */
      public long getLastModified() {
          return lastModified;
      }

       /**
        * @param policyFile the policyFile to set
        */
       public void setPolicyFile(File policyFile) {
           this.policyStore = policyFile;
           this.lastModified = policyFile.lastModified();
       }
}
