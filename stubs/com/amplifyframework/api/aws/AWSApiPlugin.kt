// Stand-in for Amplify's AWS API plugin (an AWS service that can't be had here).
package com.amplifyframework.api.aws

class AWSApiPlugin
