// Stand-in for Amplify's Cognito sign-in plugin (an AWS sign-in service that can't be had here).
package com.amplifyframework.auth.cognito

class AWSCognitoAuthPlugin
