/*
 * Wraps a Neethi Policy and keeps typed shortcuts to the assertions in the first All of its first
 * ExactlyOne: binding, Wss10, Trust10, supporting token, addressing, reliable messaging, signed
 * and encrypted parts and elements, and RampartConfig. loadFromPolicy fills these shortcuts in one
 * pass over that assertion list. Most editing methods then change a shortcut field and
 * assertionList together, so the Policy object itself is what gets edited. Security changes go
 * through a SecurityModel, which produces a fresh policy that replaceBinding reloads while
 * carrying over addressing, reliable messaging and the name. Header and XPath views are rebuilt
 * from the parts and elements assertions on each call, and edits are written back by the add,
 * modify and remove methods.
 */
package com.zallador.wsstack.wspolicy.datamodel;

import com.zallador.wsstack.wspolicy.PolicyFactory;
import com.zallador.wsstack.wspolicy.WSPolicyException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.neethi.All;
import org.apache.neethi.Assertion;
import org.apache.neethi.ExactlyOne;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.neethi.builders.PrimitiveAssertion;
import org.apache.neethi.builders.xml.XmlPrimitiveAssertion;
import org.apache.ws.secpolicy.model.AsymmetricBinding;
import org.apache.ws.secpolicy.model.Binding;
import org.apache.ws.secpolicy.model.ContentEncryptedElements;
import org.apache.ws.secpolicy.model.Header;
import org.apache.ws.secpolicy.model.HttpsToken;
import org.apache.ws.secpolicy.model.SecureConversationToken;
import org.apache.ws.secpolicy.model.SignedEncryptedElements;
import org.apache.ws.secpolicy.model.SignedEncryptedParts;
import org.apache.ws.secpolicy.model.SupportingToken;
import org.apache.ws.secpolicy.model.SymmetricAsymmetricBindingBase;
import org.apache.ws.secpolicy.model.SymmetricBinding;
import org.apache.ws.secpolicy.model.Token;
import org.apache.ws.secpolicy.model.TransportBinding;
import org.apache.ws.secpolicy.model.Trust10;
import org.apache.ws.secpolicy.model.UsernameToken;
import org.apache.ws.secpolicy.model.Wss10;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PolicyModel implements PolicyModelInterface
{
	private Policy policy = null;
	private String policyName = null;
	/**
	 * These views into the policy tree are set by loadFromPolicy; every add or remove in this
	 * class goes through assertionList, the list returned by the first All.
	 */
	ExactlyOne exactlyOne = null;
	All all = null;
	List<PolicyComponent> assertionList = null;
	
	// sub-assertions of all
	Binding binding = null;
	Wss10 wss10 = null;
	Trust10 trust10 = null;
	SupportingToken supportingToken = null;
	PrimitiveAssertion addressing = null;
	XmlPrimitiveAssertion reliableMessaging = null;
	SignedEncryptedParts signedParts = null;
	SignedEncryptedParts encryptedParts = null;
	SignedEncryptedElements signedElements = null;
	SignedEncryptedElements encryptedElements = null;
	ContentEncryptedElements contentEncryptedElements = null;
	UsernameToken usernameToken = null;
	XmlPrimitiveAssertion rampart = null;
	/**
	 * Validator class names keyed by name, filled by addRampartValidator and handed to each
	 * SecurityModel built or retyped here, so they carry over when the binding is replaced.
	 */
	HashMap<String,String> rampartConfigMap = new HashMap<String,String>();
	HashMap<String,String> rampartValidators = new HashMap<String,String>();
	/**
	 * Last element child of the reliable messaging value, found by readReliableMessaging; its
	 * Milliseconds attribute holds the inactivity timeout.
	 */
	Element inactivityTimeout = null;
	
	private SecurityModel security = null;
	private TransactionModel transaction = null;
	/**
	 * Built from the RampartConfig assertion in loadFromPolicy or setRampart; null when the policy
	 * has no RampartConfig.
	 */
	private RampartConfiguration keyStore = null;
	
	public PolicyModel()
	{}
	
	public PolicyModel( Policy thePolicy )
	{
		// loadFromPolicy also builds a SecurityModel here when the policy has a binding or a
		// RampartConfig.
		loadFromPolicy( thePolicy );
	}
	
	public PolicyModel( int securityType )
	{
		// security is still null while loadFromPolicy runs, so loadFromPolicy may build its own
		// SecurityModel; the assignment after the call replaces it with this one.
		SecurityModel sm = new SecurityModel( securityType );
		sm.setPolicyModel( this );
		loadFromPolicy( sm.getPolicy() );
		security = sm;
	}
	
	public PolicyModel( SecurityModel sm )
	{
		sm.setPolicyModel( this );
		loadFromPolicy( sm.getPolicy() );
		security = sm;
	}
	
	public void loadFromPolicy( Policy thePolicy )
	{
		policy = thePolicy;
		// Every shortcut is cleared first so a reload keeps nothing from the previous policy;
		// transaction is not touched.
		binding = null;
		wss10 = null;
		trust10 = null;
		supportingToken = null;
		addressing = null;
		reliableMessaging = null;
		signedParts = null;
		encryptedParts = null;
		signedElements = null;
		encryptedElements = null;
		contentEncryptedElements = null;
		usernameToken = null;
		rampart = null;
		inactivityTimeout = null;
		
		// Falls back to the Id when the name is null or empty.
		policyName = policy.getName();
		if( policyName == null || policyName.isEmpty() )
			policyName = policy.getId();
		// Needs the normalized layout: the first top-level component must be an ExactlyOne whose
		// first component is an All, or these casts and get(0) calls throw.
		exactlyOne = (ExactlyOne)policy.getAssertions().get( 0 );
		all = (All)exactlyOne.getPolicyComponents().get( 0 );
		assertionList = all.getAssertions();
		
		Iterator<PolicyComponent> listIter = assertionList.iterator();
		while( listIter.hasNext() )
		{
			PolicyComponent assertion = listIter.next();
			
			// Symmetric and asymmetric bindings share this base class and transport binding is
			// tested on its own; if several bindings appear, the last one wins.
			if( assertion instanceof SymmetricAsymmetricBindingBase )
			{
				binding = (Binding)assertion;
			}
			else if( assertion instanceof TransportBinding)
			{
				binding = (Binding)assertion;
			}
			else if( assertion instanceof SignedEncryptedParts )
			{
				// The same class serves both roles and isSignedParts tells them apart; of each
				// kind, the last one in the list is kept.
				if( ((SignedEncryptedParts)assertion).isSignedParts() )
					signedParts = (SignedEncryptedParts)assertion;
				else
					encryptedParts = (SignedEncryptedParts)assertion;
			}
			else if( assertion instanceof SignedEncryptedElements )
			{
				if( ((SignedEncryptedElements)assertion).isSignedElemets() )
					signedElements = (SignedEncryptedElements)assertion;
				else
					encryptedElements = (SignedEncryptedElements)assertion;
			}
			else if( assertion instanceof ContentEncryptedElements )
			{
				contentEncryptedElements = (ContentEncryptedElements)assertion;
			}
			else if( assertion instanceof Wss10 )
			{
				wss10 = (Wss10)assertion;
			}
			else if( assertion instanceof Trust10 )
			{
				trust10 = (Trust10)assertion;
			}
			else if( assertion instanceof SupportingToken )
			{
				if( supportingToken == null )		// take first SupportingToken found only
				{
					supportingToken = (SupportingToken)assertion;
					// usernameToken is looked up only in this first SupportingToken, and the
					// search stops at its first UsernameToken.
					ArrayList<PolicyComponent> tokens = supportingToken.getTokens();
					Iterator<PolicyComponent> iter = tokens.iterator();
					while( iter.hasNext() )
					{
						PolicyComponent token = iter.next();
						if( token instanceof UsernameToken )
						{
							usernameToken = (UsernameToken)token;
							break;
						}
					}
				}
			}
			else if( assertion instanceof PrimitiveAssertion )
			{
				PrimitiveAssertion primitive = (PrimitiveAssertion)assertion;
				// Primitive assertions are told apart by local name only; the namespace is not
				// checked.
				String name = primitive.getName().getLocalPart();
				if( name.equals( "UsingAddressing" ) )
				{
					addressing = primitive;
				}
				else if( name.equals( "RampartConfig" ) )
				{
					rampart = (XmlPrimitiveAssertion)primitive;
				}
				else if( name.equals( "RMAssertion" ) )	// inside ReliableMessaging
				{
					// add is false because the assertion already sits in assertionList.
					readReliableMessaging( (XmlPrimitiveAssertion)assertion, false );
				}
			}
			else if( assertion instanceof Assertion )
			{
				Assertion otherAssertion = (Assertion)assertion;
			}
		}

		// Merge a header that is explicitly declared signed and encrypted
		if( encryptedParts != null && signedParts != null && !encryptedParts.getHeaders().isEmpty() && !signedParts.getHeaders().isEmpty() )
		{
			// For each encrypted header, a signed header with the same name and namespace is
			// swapped for the encrypted Header object, so both lists then hold one shared object
			// for it and getHeaders finds the same key in both.
			ArrayList<Header> encryptedHeaders = encryptedParts.getHeaders();
			ArrayList<Header> signedHeaders = signedParts.getHeaders();
			
			Iterator<Header> encryptedIterator = encryptedHeaders.iterator();
			while( encryptedIterator.hasNext() )
			{
				Header encrypted = encryptedIterator.next();
				Iterator<Header> signedIterator = signedHeaders.iterator();
				while( signedIterator.hasNext() )
				{
					Header signed = signedIterator.next();
					if( encrypted.getName().equals( signed.getName() ) &&
						encrypted.getNamespace().equals( signed.getNamespace() ) )
					{
						// The break right after the remove and add ends the inner loop, so
						// signedIterator is not used again after the list has changed.
						signedHeaders.remove( signed );
						signedHeaders.add( encrypted );
						break;
					}
				}
			}
		}
		
		// keyStore is reset only inside this branch, so a policy with neither binding nor
		// RampartConfig leaves the old keyStore in place. A SecurityModel is created only when
		// none is set yet.
		if( rampart != null || binding != null )
		{
			keyStore = null;
			if( rampart != null )
				keyStore = new RampartConfiguration( rampart, getSecurityType() );
			if( security == null )
				security = new SecurityModel( this, keyStore, rampartValidators );
		}
	}
	
	public KeyStoreConfig getKeyStore()
	{
		return keyStore;
	}
	
	public Binding getBinding()
	{
		return binding;
	}

	public boolean hasBinding()
	{
		return binding != null;
	}
	
	/**
	 * Wss10 and Trust10 are removed along with the binding; supporting token, parts, elements and
	 * RampartConfig stay.
	 */
	public void removeBinding()
	{
		if( binding != null )
		{
			assertionList.remove( binding );
			binding = null;
			if( wss10 != null ) {
				assertionList.remove( wss10 );
				wss10 = null;
			}
			if( trust10 != null ) {
				assertionList.remove( trust10 );
				trust10 = null;
			}
		}
	}
	
	/**
	 * Drops all five protection assertions from the list and clears their shortcuts; the binding
	 * is untouched.
	 */
	public void removeSignedAndEncryptedAssertions()
	{
		if( signedParts != null ) {
			assertionList.remove( signedParts );
			signedParts = null;
		}
		if( encryptedParts != null ) {
			assertionList.remove( encryptedParts );
			encryptedParts = null;
		}
		if( signedElements != null ) {
			assertionList.remove( signedElements );
			signedElements = null;
		}
		if( encryptedElements != null ) {
			assertionList.remove( encryptedElements );
			encryptedElements = null;
		}
		if( contentEncryptedElements != null ) {
			assertionList.remove( contentEncryptedElements );
			contentEncryptedElements = null;
		}
	}
	
	public void setSecurity( SecurityModel security )
	{
		this.security = security;
		// Registers this model on the given SecurityModel, as the constructors do.
		security.setPolicyModel( this );
	}
	
	public void disableAddressing()
	{
		assertionList.remove( addressing );
		addressing = null;
	}
	
	public void setAddressing( AddressingModel addressingModel )
	{
		// Reads the first assertion of the addressing model's policy through the same ExactlyOne
		// and All layout and appends it.
		ExactlyOne ex = (ExactlyOne)addressingModel.getPolicy().getAssertions().get( 0 );
		All a = (All)ex.getPolicyComponents().get( 0 );
		addressing = (PrimitiveAssertion)a.getAssertions().get( 0 );
		assertionList.add( addressing );
	}

	public void addSecurity( Policy secPolicy )
	{
		// Appends every assertion of the given policy's first All, but no shortcut field is
		// updated; they reflect the new assertions only after a later loadFromPolicy.
		ExactlyOne ex = (ExactlyOne)secPolicy.getAssertions().get( 0 );
		All a = (All)ex.getPolicyComponents().get( 0 );
		assertionList.addAll( a.getAssertions() );
	}

	public void disableSecurity()
	{
		// Only addressing and reliable messaging survive in the list; keyStore, inactivityTimeout
		// and transaction are left as they were.
		security = null;
		assertionList.clear();
		if( addressing != null ) assertionList.add( addressing );
		if( reliableMessaging != null ) assertionList.add( reliableMessaging );
		binding = null;
		wss10 = null;
		trust10 = null;
		supportingToken = null;
		signedParts = null;
		encryptedParts = null;
		signedElements = null;
		encryptedElements = null;
		contentEncryptedElements = null;
		usernameToken = null;
		rampart = null;
	}

	public void setReliableMessaging( ReliableMessagingModel reliableMessagingModel )
	{
		// A null model removes reliable messaging; otherwise its RM assertion replaces the field
		// and is appended.
		if( reliableMessagingModel != null )
		{
			ExactlyOne ex = (ExactlyOne)reliableMessagingModel.getPolicy().getAssertions().get( 0 );
			All a = (All)ex.getPolicyComponents().get( 0 );
			readReliableMessaging( (XmlPrimitiveAssertion)a.getAssertions().get( 0 ), true );
		}
		else if( reliableMessaging != null )
		{
			assertionList.remove( reliableMessaging );
			reliableMessaging = null;
		}
	}
	
	private void readReliableMessaging( XmlPrimitiveAssertion assertion, boolean add )
	{
		// Each element child in turn overwrites inactivityTimeout, so the last one is kept; with
		// no element child the previous value stays.
		reliableMessaging = assertion;
		Element element = reliableMessaging.getValue();
		NodeList list = element.getChildNodes();
		for( int i = 0; i < list.getLength(); i++ )
		{
			Node node = list.item( i );
			if( node instanceof Element )
			{
				inactivityTimeout = (Element)node;
			}
		}
		if( add ) assertionList.add( reliableMessaging );
	}
	
	public void setRequireClientCertificate( boolean require )
	{
		// Only a transport binding is handled, and its transport token is cast to HttpsToken; for
		// other bindings the call has no effect.
		if( binding instanceof TransportBinding )
		{
			HttpsToken token = (HttpsToken)((TransportBinding)binding).getTransportToken().getTransportToken();
			token.setRequireClientCertificate( require );
		}
	}
	
	public boolean isRequireClientCertificate()
	{
		if( binding instanceof TransportBinding )
		{
			HttpsToken token = (HttpsToken)((TransportBinding)binding).getTransportToken().getTransportToken();
			return token.isRequireClientCertificate();
		}
		return false;
	}
	
	public void setInactivityTimeout( int timeout )
	{
		// Needs a timeout element from reliable messaging; the int is stored as its decimal string
		// in the Milliseconds attribute.
		inactivityTimeout.setAttribute( "Milliseconds", String.valueOf( timeout ) );
	}
	
	
	public String getInactivityTimeout()
	{
		// Returns an empty string rather than null when there is no timeout element.
		return inactivityTimeout != null ? 
			inactivityTimeout.getAttribute( "Milliseconds" ) : "";
	}
	
	public Policy getMergedPolicy()
	{
		return policy;
	}

	public void setMergedPolicy( Policy mergedPolicy ) 
	{
		// Unlike setPolicy, this always rebuilds the SecurityModel from the reloaded policy
		// whenever one is set, so it matches the new binding and keystore.
		loadFromPolicy( mergedPolicy );
		if( security != null )
		{
			security = new SecurityModel( this, keyStore, rampartValidators );
		}
	}

	public void setPolicy( Policy newPolicy )
	{
		loadFromPolicy( newPolicy );
		// An existing SecurityModel is kept; a new one is built only if loadFromPolicy did not
		// build one, which happens when there is no binding and no RampartConfig.
		if( security == null )
		{
			security = new SecurityModel( this, keyStore, rampartValidators );
		}
		
	}

	public TransactionModel getTransaction()
	{
		return transaction;
	}
	
	public void setTransaction( TransactionModel transaction )
	{
		this.transaction = transaction;
	}
	
	public void disableTransaction()
	{
		transaction = null;
	}
	
	public void disableReliableMessaging()
	{
		assertionList.remove( reliableMessaging );
		reliableMessaging = null;
	}
	
	public void saveToFile( File file ) throws WSPolicyException
	{
		// Any exception from opening, writing or closing the file is wrapped in WSPolicyException.
		byte[] policyBytes = PolicyFactory.policyToBytes( policy );
		
		try
		{
			FileOutputStream fos = new FileOutputStream( file );
			fos.write( policyBytes );
			fos.close();
		}
		catch( Exception e )
		{
			throw new WSPolicyException( e );
		}
	}
	
	public static PolicyModel loadFromFile( File file )
	{
		return PolicyFactory.loadModel( file );		
	}

	public XmlPrimitiveAssertion getReliableMessaging()
	{
		return reliableMessaging;
	}
	
	public SecurityModel getSecurity()
	{
		// Hides the SecurityModel when getSecurityType returns 5, the value it gives when there is
		// no binding and no username token.
		return getSecurityType() != 5 ? security : null;
	}
	
	public PrimitiveAssertion getAddressing()
	{
		return addressing;
	}
	
	@Override
	public Policy getPolicy()
	{
		return policy;
	}

	public Policy getPolicyCopy()
	{
		// Copies by serializing to a string and parsing it back, so the copy is a separately
		// parsed Policy.
		String policyString = PolicyFactory.policyToString( policy );
		return PolicyFactory.stringToPolicy( policyString );
	}
	
	public String getPolicyName()
	{
		return policyName;
	}
	
	public void setPolicyName( String policyName )
	{
		this.policyName = policyName;
		// Writes the Id, not the name; loadFromPolicy prefers the name, so a named policy keeps
		// reporting that name after a reload.
		policy.setId( policyName );
	}
	
	public boolean isSignBody()
	{
		if( signedParts != null )
			return signedParts.isBody();
		return false;
	}

	public void setSignBody( boolean signBody )
	{
		// Turning signing off drops the SignedParts assertion only when it lists no headers;
		// otherwise only its body flag is cleared, so signed headers are kept.
		if( signBody )
		{
			if( signedParts == null )
			{
				signedParts = new SignedEncryptedParts( true, 1 );
				assertionList.add( signedParts );
			}
			signedParts.setBody( true );
		}
		else if( signedParts != null )
		{
			if( signedParts.getHeaders().isEmpty() )
			{
				assertionList.remove( signedParts );
				signedParts = null;
			}
			else
				signedParts.setBody( false );
		}
	}

	public boolean isSignEntireHeadersAndBody()
	{
		if( binding instanceof SymmetricAsymmetricBindingBase )
			return ((SymmetricAsymmetricBindingBase)binding).isEntireHeadersAndBodySignatures();
		return false;
	}

	public void setSignEntireHeadersAndBody( boolean enable )
	{
		if( binding instanceof SymmetricAsymmetricBindingBase )
		{
			((SymmetricAsymmetricBindingBase)binding).setEntireHeadersAndBodySignatures( enable );
		}
	}	
	
	public boolean isSecureConversation()
	{
		// True only for a symmetric binding whose protection token is a SecureConversationToken.
		if( binding instanceof SymmetricBinding &&
			((SymmetricBinding)binding).getProtectionToken().getProtectionToken() instanceof SecureConversationToken )
		{
			return true;
		}
		return false;
	}
	
	public void enableSecureConversation( boolean enable )
	{
		// Needs a SecurityModel; after changing it, replaceBinding rebuilds the policy from it.
		security.setEnableSecureConversation( enable );
		replaceBinding();
	}
	
	public void setSecurityType( int securityType )
	{
		// Does nothing when the type is unchanged; otherwise it retypes or creates the
		// SecurityModel, passes on the stored validators and rebuilds the policy.
		if( securityType != getSecurityType() )
		{
			if( security == null )
				security = new SecurityModel( securityType );
			else
				security.setSecurityType( securityType );
			security.addRampartValidators( rampartValidators );
			replaceBinding();
		}
	}

	public int getSecurityType()
	{
		// The value follows from the binding class: 1 for transport, 2 for symmetric, 3 for any
		// other binding. For example, a policy with no binding whose first SupportingToken holds a
		// UsernameToken gives 4.
		if( binding == null )
		{
			// without a binding, only a username token indicates security
			if( usernameToken != null )
				return 4;
			return 5;
		}
		else if( binding instanceof TransportBinding ) 
			return 1;
		else if( binding instanceof SymmetricBinding ) 
			return 2;
		else 
			return 3;
	}
	
	public boolean isEncryptBody()
	{
		if( encryptedParts != null )
			return encryptedParts.isBody();
		return false;
	}

	public void setEncryptBody( boolean encryptBody )
	{
		// Mirrors setSignBody: EncryptedParts is dropped only when it has no headers left.
		if( encryptBody )
		{
			if( encryptedParts == null )
			{
				encryptedParts = new SignedEncryptedParts( false, 1 );
				assertionList.add( encryptedParts );
			}
			encryptedParts.setBody( true );
		}
		else if( encryptedParts != null )
		{
			if( encryptedParts.getHeaders().isEmpty() )
			{
				assertionList.remove( encryptedParts );
				encryptedParts = null;
			}
			else
				encryptedParts.setBody( false );
		}
	}
	
	private void replaceBinding()
	{
		// The locals shadow the fields and hold the old addressing, RM assertion, timeout element
		// and name across loadFromPolicy, which clears them. Everything else, including headers,
		// XPath expressions and username token, now comes only from the SecurityModel's policy.
		Policy bindingPolicy = security.getPolicy( this );
		PrimitiveAssertion addressing = this.addressing;
		XmlPrimitiveAssertion reliableMessaging = this.reliableMessaging;
		Element timeout = inactivityTimeout;
		String policyName = getPolicyName();
		loadFromPolicy( bindingPolicy );
		// setPolicyName also writes the saved name as the new policy's Id.
		setPolicyName( policyName );
		if( addressing != null )
		{
			this.addressing = addressing;
			assertionList.add( addressing );
		}
		// Only keep RM if security is SymmetricBinding or AsymmetricBinding
		if( reliableMessaging != null && (binding instanceof SymmetricBinding || binding instanceof AsymmetricBinding))
		{
			this.reliableMessaging = reliableMessaging;
			assertionList.add( reliableMessaging );
			inactivityTimeout = timeout;
		}
	}

	public void addAddressing( PrimitiveAssertion addressing ) 
	{
		this.addressing = addressing;
		assertionList.add( addressing );
	}

	public void addReliableMessaging( XmlPrimitiveAssertion reliableMessaging ) 
	{
		readReliableMessaging( reliableMessaging, true );		
	}
	
	// Headers
	
	public void addHeader( HeaderModel header )
	{
		// A header that is both signed and encrypted goes into both parts assertions, and each
		// assertion is created on first use.
		if( header.isSigned() )
		{
			if( signedParts == null )
			{
				signedParts = new SignedEncryptedParts( true, 1 );
				assertionList.add( signedParts );
			}
			signedParts.addHeader( header.getHeader() );
		}
		if( header.isEncrypted() )
		{
			if( encryptedParts == null ) 
			{
				encryptedParts = new SignedEncryptedParts( false, 1 );
				assertionList.add( encryptedParts );
			}
			encryptedParts.addHeader( header.getHeader() );
		}
	}

	public void modifyHeader( HeaderModel headerModel )
	{
		// Brings the header's membership in signed and encrypted parts in line with its flags: it
		// is added where a flag is set and the header is missing, and removed where the flag is
		// cleared. Matching uses the lists' contains and remove.
		Header header = headerModel.getHeader();
		if( headerModel.isSigned() )
		{
			if( signedParts == null )
			{
				signedParts = new SignedEncryptedParts( true, 1 );
				assertionList.add( signedParts );
				signedParts.addHeader( header );
			}
			else if( !signedParts.getHeaders().contains( header ) )
			{
				signedParts.addHeader( header );
			}
		}
		else if( signedParts != null )
		{
			signedParts.getHeaders().remove( header );
			// An emptied parts assertion stays in the policy while it still covers the body.
			if( signedParts.getHeaders().isEmpty() && !signedParts.isBody() )
			{
				assertionList.remove( signedParts );
				signedParts = null;
			}
		}
		if( headerModel.isEncrypted() )
		{
			if( encryptedParts == null ) 
			{
				encryptedParts = new SignedEncryptedParts( false, 1 );
				assertionList.add( encryptedParts );
				encryptedParts.addHeader( header );
			}
			else if( !encryptedParts.getHeaders().contains( header ) )
			{
				encryptedParts.addHeader( header );
			}
		}
		else if( encryptedParts != null ) 
		{
			encryptedParts.getHeaders().remove( header );
			if( encryptedParts.getHeaders().isEmpty() && !encryptedParts.isBody() )
			{
				assertionList.remove( encryptedParts );
				encryptedParts = null;
			}
		}
	}

	public void removeHeader( HeaderModel model )
	{
		Header header = model.getHeader();
		// Removes the header from both parts lists; each assertion is dropped only when it has no
		// headers left and does not cover the body.
		if( signedParts != null )
		{
			signedParts.getHeaders().remove( header );
			if( signedParts.getHeaders().isEmpty() && !signedParts.isBody())
			{
				assertionList.remove( signedParts );
				signedParts = null;
			}
		}
		if( encryptedParts != null )
		{
			encryptedParts.getHeaders().remove( header );
			if( encryptedParts.getHeaders().isEmpty() && !encryptedParts.isBody() )
			{
				assertionList.remove( encryptedParts );
				encryptedParts = null;
			}
		}
	}
	
	public void clearHeaders()
	{
		// Empties both header lists but keeps the assertions in the policy, even when they do not
		// cover the body.
		if( signedParts != null )
			signedParts.getHeaders().clear();
		if( encryptedParts != null )
			encryptedParts.getHeaders().clear();
	}
	
	public ArrayList<HeaderModel> getHeaders()
	{
		ArrayList<HeaderModel> list = new ArrayList<HeaderModel>();
		
		// Signed headers are listed first and indexed here. An encrypted header already seen among
		// them is switched to encrypt instead of getting a second entry. For example, signed [A,B]
		// and encrypted [B,C] give A, then B with doEncrypt applied, then C as a new model.
		HashMap<Header,HeaderModel> models = new HashMap<Header,HeaderModel>();
		
		if( signedParts != null )
		{
			Iterator<Header> iter = signedParts.getHeaders().iterator();
			while( iter.hasNext() )
			{
				Header next = iter.next();
				HeaderModel theModel = new HeaderModel( next, false, true );
				list.add( theModel );
				models.put( next, theModel );
			} 
		}
		if( encryptedParts != null )
		{
			Iterator<Header> iter = encryptedParts.getHeaders().iterator();
			while( iter.hasNext() )
			{
				Header next = iter.next();
				HeaderModel theModel = models.get( next );
				if( theModel != null ) 
				{
					theModel.doEncrypt( true );
				}
				else
				{
					theModel = new HeaderModel( next, true, false );
					list.add( theModel );
				}
			} 
		}
		return list;
	}
	
	// XPath
	
	// Builds XPathExpression objects from the signed and encrypted element assertions
	
	public ArrayList<XPathExpression> getXPathExpressions()
	{
		// Only signed expressions are indexed, so an unsigned expression that is in both
		// encryption lists yields two entries. For a signed one, content encryption is applied
		// last and overrides element encryption. For example, signed [//a] and encrypted [//a,//b]
		// give //a signed with encryptElement and //b unsigned with encryptElement.
		ArrayList<XPathExpression> list = new ArrayList<XPathExpression>();
		
		HashMap<String,XPathExpression> expressions = new HashMap<String,XPathExpression>();
		
		// if there are signed elements, encrypted or not
		if( signedElements != null )
		{
			Iterator<String> iter = signedElements.getXPathExpressions().iterator();
			while( iter.hasNext() )
			{
				String next = iter.next();
				XPathExpression theExpression = new XPathExpression( next, XPathExpression.Encryption.noEncryption, true );
				list.add( theExpression );
				expressions.put( next, theExpression );
			} 
		}
		if( encryptedElements != null )
		{
			ArrayList<String> expressionList = encryptedElements.getXPathExpressions();
			for( int i = 0; i < expressionList.size(); i++ )
			{
				// an expression in the encrypted element list
				String next = expressionList.get( i );
				// we check if it is in the signed element list
				XPathExpression theExpression = expressions.get( next );
				// only if not found we add it as a new expresssion
				if( theExpression != null ) 
				{
					theExpression.setEncryption( XPathExpression.Encryption.encryptElement );
				}
				else
				{
					theExpression = new XPathExpression( next, XPathExpression.Encryption.encryptElement, false );
					list.add( theExpression );
				}
			} 
		}
		if( contentEncryptedElements != null )
		{
			ArrayList<String> expressionList = contentEncryptedElements.getXPathExpressions();
			for( int i = 0; i < expressionList.size(); i++ )
			{
				// an expression in the content encrypted element list
				String next = expressionList.get( i );
				// we check if it is in the signed element list
				XPathExpression theExpression = expressions.get( next );
				// only if not found we add it as a new expresssion
				if( theExpression != null ) 
				{
					theExpression.setEncryption( XPathExpression.Encryption.encryptContent );
				}
				else
				{
					theExpression = new XPathExpression( next, XPathExpression.Encryption.encryptContent, false );
					list.add( theExpression );
				}
			} 
		}
		return list;
	}

	public void addXPathExpression( XPathExpression expression )
	{
		// now update the sparse model 
		if( expression.isDoSign() )
		{
			if( signedElements == null )
			{
				signedElements = new SignedEncryptedElements( true, 1 );
				assertionList.add( signedElements );
			}
			signedElements.addXPathExpression( expression.getExpressionText() );
		}
		if( expression.getEncryption() == XPathExpression.Encryption.encryptElement )
		{
			if( encryptedElements == null ) 
			{
				encryptedElements = new SignedEncryptedElements( false, 1 );
				assertionList.add( encryptedElements );
			}
			encryptedElements.addXPathExpression( expression.getExpressionText() );
		}
		else if( expression.getEncryption() == XPathExpression.Encryption.encryptContent )
		{
			if( contentEncryptedElements == null ) 
			{
				contentEncryptedElements = new ContentEncryptedElements( 1 );
				assertionList.add( contentEncryptedElements );
			}
			contentEncryptedElements.addXPathExpression( expression.getExpressionText() );
		}
	}

	public void modifyXPathExpression( XPathExpression expression )
	{
		String text = expression.getExpressionText();
		// Each of the three lists is brought in line with the expression's flags by its text.
		// Unlike the header code, an elements assertion is dropped as soon as its list becomes
		// empty.
		if( expression.isDoSign() )
		{
			if( signedElements == null ) 
			{
				signedElements = new SignedEncryptedElements( true, 1 );
				assertionList.add( signedElements );
			}
			if( !signedElements.getXPathExpressions().contains( text ) )
			{
				signedElements.addXPathExpression( text );
			}
		}
		else if( signedElements != null && signedElements.getXPathExpressions().contains( text ))
		{
			signedElements.getXPathExpressions().remove( text );
			if( signedElements.getXPathExpressions().isEmpty() )
			{
				assertionList.remove( signedElements );
				signedElements = null;
			}
		}
		if( expression.getEncryption() == XPathExpression.Encryption.encryptElement )
		{
			if( encryptedElements == null ) 
			{
				encryptedElements = new SignedEncryptedElements( false, 1 );
				assertionList.add( encryptedElements );
			}
			if( !encryptedElements.getXPathExpressions().contains( text ) )
			{
				encryptedElements.addXPathExpression( text );
			}
		}
		else if( encryptedElements != null && encryptedElements.getXPathExpressions().contains( text ))
		{
			encryptedElements.getXPathExpressions().remove( text );
			if( encryptedElements.getXPathExpressions().isEmpty() )
			{
				assertionList.remove( encryptedElements );
				encryptedElements = null;
			}
		}
		if( expression.getEncryption() == XPathExpression.Encryption.encryptContent )
		{
			if( contentEncryptedElements == null ) 
			{
				contentEncryptedElements = new ContentEncryptedElements( 1 );
				assertionList.add( contentEncryptedElements );
			}
			if( !contentEncryptedElements.getXPathExpressions().contains( text ) )
			{
				contentEncryptedElements.addXPathExpression( text );
			}
		}
		else if( contentEncryptedElements != null && contentEncryptedElements.getXPathExpressions().contains( text ))
		{
			contentEncryptedElements.getXPathExpressions().remove( text );
			if( contentEncryptedElements.getXPathExpressions().isEmpty() )
			{
				assertionList.remove( contentEncryptedElements );
				contentEncryptedElements = null;
			}
		}
	}

	public void removeXPathExpression( String expression )
	{
		// Removes the exact text from all three lists and drops any assertion whose list becomes
		// empty.
		if( signedElements != null )
		{
			signedElements.getXPathExpressions().remove( expression );
			if( signedElements.getXPathExpressions().isEmpty() )
			{
				assertionList.remove( signedElements );
				signedElements = null;
			}
		}
		if( encryptedElements != null )
		{
			encryptedElements.getXPathExpressions().remove( expression );
			if( encryptedElements.getXPathExpressions().isEmpty() )
			{
				assertionList.remove( encryptedElements );
				encryptedElements = null;
			}
		}
		if( contentEncryptedElements != null )
		{
			contentEncryptedElements.getXPathExpressions().remove( expression );
			if( contentEncryptedElements.getXPathExpressions().isEmpty() )
			{
				assertionList.remove( contentEncryptedElements );
				contentEncryptedElements = null;
			}
		}
	}
	
	
	public boolean hasUsernameToken()
	{
		return usernameToken != null;
	}

	public void setUsernameTokenValidator( String validator )
	{
		// Needs a keyStore from RampartConfig; a null or empty class name removes the
		// UsernameToken validator.
		if( validator != null && validator.length() > 0 )
			keyStore.setValidator( "UsernameToken", validator );
		else
			keyStore.removeValidator( "UsernameToken" );
	}
	
	public void setUsernameToken( boolean hasToken )
	{
		// Enabling reuses a UsernameToken already in the supporting token. If there is none, it
		// adds the cached token or a new one built with the supporting token's version.
		if( hasToken )
		{
			if( supportingToken == null )
			{
				supportingToken = new SupportingToken( 3, 1 );
				assertionList.add( supportingToken );
			}
			ArrayList<Token> tokens = supportingToken.getTokens();
			if( !tokens.isEmpty() )
			{
				Iterator<Token> tokenIterator = tokens.iterator();
				while( tokenIterator.hasNext() )
				{
					Token token = tokenIterator.next();
					if( token instanceof UsernameToken )
					{
						usernameToken = (UsernameToken)token;
						// Returns early because the token is already in the list.
						return;
					}
				}
			}
			if( usernameToken == null )
				usernameToken = new UsernameToken( supportingToken.getVersion() );
			supportingToken.addToken( usernameToken );
		}
		else
		{
			if( usernameToken != null )
			{
				supportingToken.getTokens().remove( usernameToken );
				usernameToken = null;
			}
			// Disabling drops the SupportingToken unless it is an encrypted one. If no binding
			// remains afterwards, security and RampartConfig go as well.
			if( supportingToken != null && !supportingToken.isEncryptedToken() )
			{
				assertionList.remove( supportingToken );
				supportingToken = null;
			}
			if( getSecurityType() == 5 )
			{
				security = null;
				if( rampart != null )
				{
					assertionList.remove( rampart );
					rampart = null;
					keyStore = null;
				}
			}
			else if( keyStore != null )
			{
				keyStore.removeValidator( "UsernameToken" );
			}
		}
	}

	public XmlPrimitiveAssertion getRampart()
	{
		return rampart;
	}

	public void setRampart( XmlPrimitiveAssertion newRampart )
	{
		// Removing the old assertion first keeps this method from adding a second RampartConfig;
		// passing null removes it but leaves keyStore as it was.
		assertionList.remove( rampart );
		rampart = newRampart;
		if( rampart != null )
		{
			assertionList.add( rampart );
			keyStore = new RampartConfiguration( rampart, getSecurityType() );
		}
	}
	
	public void addRampartValidator( String name, String className )
	{
		// The validator is stored even without RampartConfig, so a SecurityModel built later still
		// receives it; keyStore is updated only when RampartConfig exists.
		if( rampart != null )
			keyStore.setValidator( name, className );
		rampartValidators.put( name, className );
	}

	public void setPolicyValidatorCallback( String callback )
	{
		// Needs a keyStore, which exists only after a RampartConfig has been loaded or set.
		keyStore.setPolicyCallbackValidator( callback );
	}

	public String getPolicyValidatorCallback()
	{
		return keyStore.getPolicyCallbackValidator();
	}
	
	public Wss10 getWss10()
	{
		return wss10;
	}
	
	public void setIncludeTimestamp( boolean includeTimestamp )
	{
		// Without a binding the flag is neither stored nor reported; isIncludeTimestamp then
		// returns false.
		if( binding != null )
			binding.setIncludeTimestamp( includeTimestamp );
	}	

	public boolean isIncludeTimestamp()
	{
		if( binding != null )
			return binding.isIncludeTimestamp();
		return false;
	}

	void merge( Policy mergePolicy )
	{
		// Parses the other policy into a temporary model and copies over its Wss10, Trust10 and
		// RampartConfig, appending each. Existing ones of the same kind stay in the list, and
		// keyStore is not rebuilt.
		PolicyModel mergeModel = new PolicyModel( mergePolicy );
		if( mergeModel.wss10 != null )
		{
			wss10 = mergeModel.wss10;
			assertionList.add( wss10 );
		}
		if( mergeModel.trust10 != null )
		{
			trust10 = mergeModel.trust10;
			assertionList.add( trust10 );
		}
		if( mergeModel.rampart != null )
		{
			rampart = mergeModel.rampart;
			assertionList.add( rampart );
		}
		
	}

	public boolean isEmpty()
	{
		// True when the first All holds no assertions, for example after disableSecurity on a
		// policy with no addressing and no reliable messaging.
		return assertionList.isEmpty();
	}
}
